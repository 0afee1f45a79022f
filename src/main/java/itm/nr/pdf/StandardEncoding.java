package itm.nr.pdf;

import java.util.Hashtable;

// Glyph name -> Unicode character: which character of a Java font draws a PDF glyph.
class StandardEncoding {
    private Hashtable codes = new Hashtable();

    StandardEncoding() {
    }

    // names[i] is the glyph of character base + i; null entries are skipped
    StandardEncoding(String[] names, int base) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i] != null) {
                put(base + i, names[i]);
            }
        }
    }

    void put(int code, String name) {
        codes.put(name, Integer.valueOf(code));
    }

    // the character of the glyph, -1 if the name is unknown
    int lookup(String name) {
        Integer code = (Integer)codes.get(name);
        return code == null ? -1 : code.intValue();
    }
}
