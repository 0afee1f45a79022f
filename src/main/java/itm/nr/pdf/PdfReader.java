package itm.nr.pdf;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

// Reads a PDF file: its header, the cross-reference table and trailer (and the older sections
// that /Prev names), the document catalog and the page tree. Objects are fetched by number and
// kept once read. The static resolve() fetches references from the document opened last: the
// dictionaries and arrays of this package resolve theirs through it.
class PdfReader {
    private static final String ROOT_KEY = "/Root".intern();
    private static final String PREV_KEY = "/Prev".intern();
    private static final String PAGES_KEY = "/Pages".intern();
    private static final String KIDS_KEY = "/Kids".intern();
    private static final String INFO_KEY = "/Info".intern();
    // the page attributes a page takes from its parents when it has none of its own
    private static final String[] INHERITED = {"/Resources".intern(),
        "/MediaBox".intern(), "/CropBox".intern(), "/Rotate".intern()};

    private static PdfReader current;

    private ByteSource file;
    private int base;                               // offset of "%PDF-" in the file
    private Hashtable offsets = new Hashtable();    // object number -> Integer file offset
    private Hashtable objects = new Hashtable();    // object number -> object read
    private PdfDictionary info;                     // the document information, or null
    private Vector pages = new Vector();            // page dictionaries in page order

    PdfReader(ByteSource file) throws IOException, PdfException {
        this.file = file;
        FileStream header = new FileStream(file, 0, -1, null);
        header.open();
        header.checkHeader();
        base = header.getStart();
        header.close();
        current = this;

        PdfDictionary trailer = readXref(findXref());
        Object obj;
        if (!((obj = trailer.get(ROOT_KEY)) instanceof PdfDictionary)) {
            throw new PdfException("Catalog object is missing or wrong type");
        }
        PdfDictionary catalog = (PdfDictionary)obj;
        obj = trailer.get(INFO_KEY);
        info = obj instanceof PdfDictionary ? (PdfDictionary)obj : null;
        if (!((obj = catalog.get(PAGES_KEY)) instanceof PdfDictionary)) {
            throw new PdfException("Page tree is missing or wrong type");
        }
        addPages((PdfDictionary)obj, null);
    }

    // the offset that 'startxref' names in the last 1024 bytes of the file
    private int findXref() throws IOException, PdfException {
        long len = file.length();
        int n = (int)Math.min(len, 1024);
        byte[] tail = new byte[n];
        file.seek(len - n);
        int got = 0, r;
        while (got < n && (r = file.read(tail, got, n - got)) > 0) {
            got += r;
        }
        int i = new String(tail, 0, got, "ISO-8859-1").lastIndexOf("startxref");
        if (i < 0) {
            throw new PdfException("No 'startxref' at the end of the file");
        }
        ContentSource lexer = new ContentSource(
                new FileStream(file, (int)(len - n) + i + 9, -1, null));
        Object pos = lexer.next();
        lexer.close();
        if (!(pos instanceof Integer)) {
            throw new PdfException("Bad 'startxref' offset");
        }
        return ((Integer)pos).intValue();
    }

    // reads the table at pos and the older ones; a newer entry wins. Returns the newest trailer.
    private PdfDictionary readXref(int pos) throws PdfException {
        PdfDictionary trailer = null;
        while (pos >= 0) {
            ContentParser parser = new ContentParser(new ContentSource(
                    new FileStream(file, base + pos, -1, null)));
            Object obj = parser.next();
            if (obj != "xref") {
                parser.close();
                throw new PdfException("No cross-reference table at " + pos);
            }
            Object count;
            while ((obj = parser.next()) instanceof Integer
                    && (count = parser.next()) instanceof Integer) {
                int first = ((Integer)obj).intValue();
                for (int i = 0; i < ((Integer)count).intValue(); ++i) {
                    Object offset = parser.next();
                    parser.next();      // generation
                    Integer num = Integer.valueOf(first + i);
                    if (parser.next() == "n" && offset instanceof Integer
                            && !offsets.containsKey(num)) {
                        offsets.put(num, offset);
                    }
                }
            }
            if (obj != "trailer" || !((obj = parser.next()) instanceof PdfDictionary)) {
                parser.close();
                throw new PdfException("No trailer after the cross-reference table at " + pos);
            }
            parser.close();
            if (trailer == null) {
                trailer = (PdfDictionary)obj;
            }
            obj = ((PdfDictionary)obj).get(PREV_KEY);
            pos = obj instanceof Integer ? ((Integer)obj).intValue() : -1;
        }
        return trailer;
    }

    // walks the page tree below node; parent holds the attributes node inherits
    private void addPages(PdfDictionary node, PdfDictionary parent) {
        for (int i = 0; parent != null && i < INHERITED.length; ++i) {
            if (!node.containsKey(INHERITED[i])) {
                node.put(INHERITED[i], parent.getRaw(INHERITED[i]));
            }
        }
        Object kids = node.get(KIDS_KEY);
        if (kids instanceof PdfArray) {
            PdfArray arr = (PdfArray)kids;
            for (int i = 0; i < arr.size(); ++i) {
                Object kid = arr.get(i);
                if (kid instanceof PdfDictionary) {
                    addPages((PdfDictionary)kid, node);
                } else {
                    Diagnostics.warning("Page tree node is wrong type");
                }
            }
        } else {
            pages.addElement(node);
        }
    }

    // the object a reference names in the document opened last; other objects come back as
    // they are
    static Object resolve(Object obj) {
        if (obj instanceof ObjectRef && current != null) {
            return current.fetch(((ObjectRef)obj).getNum(), ((ObjectRef)obj).getGen());
        }
        return obj;
    }

    // object number num, or null when the table has no such object
    Object fetch(int num, int gen) {
        Integer key = Integer.valueOf(num);
        Object obj = objects.get(key);
        Object offset = offsets.get(key);
        if (obj == null && offset != null) {
            ContentParser parser = new ContentParser(new ContentSource(
                    new FileStream(file, base + ((Integer)offset).intValue(), -1, null)));
            obj = parser.next();
            parser.close();
            if (obj instanceof EofToken) {
                obj = null;
            } else if (obj != null) {
                objects.put(key, obj);
            }
        }
        return obj;
    }

    PdfDictionary getInfo() {
        return info;
    }

    int getPageCount() {
        return pages.size();
    }

    // the dictionary of page pageNum, 1 to getPageCount()
    PdfDictionary getPage(int pageNum) {
        return (PdfDictionary)pages.elementAt(pageNum - 1);
    }

    void close() throws IOException {
        if (current == this) {
            current = null;
        }
        file.close();
    }
}
