package itm.nr.pdf;

import java.util.Vector;

// a PDF array
class PdfArray {
    private Vector elements = new Vector();

    void add(Object obj) {
        elements.addElement(obj);
    }

    int size() {
        return elements.size();
    }

    // the element, an indirect reference fetched through PdfReader; null past the end
    Object get(int i) {
        return PdfReader.resolve(getRaw(i));
    }

    // the element as stored: a reference stays an ObjectRef
    Object getRaw(int i) {
        return i < elements.size() ? elements.elementAt(i) : null;
    }

    public String toString() {
        return elements.toString();
    }
}
