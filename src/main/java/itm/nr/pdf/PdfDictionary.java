package itm.nr.pdf;

import java.util.Enumeration;
import java.util.Hashtable;

// a PDF dictionary: interned "/Key" names to objects
class PdfDictionary {
    private Hashtable table = new Hashtable();

    // a null value leaves the key out, as PDF reads it
    void put(String key, Object value) {
        if (value != null) {
            table.put(key, value);
        }
    }

    // the value, an indirect reference fetched through PdfReader
    Object get(String key) {
        return PdfReader.resolve(table.get(key));
    }

    // the value as stored: a reference stays an ObjectRef
    Object getRaw(String key) {
        return table.get(key);
    }

    boolean containsKey(String key) {
        return table.containsKey(key);
    }

    Enumeration keys() {
        return table.keys();
    }

    public String toString() {
        return "<<" + table + ">>";
    }
}
