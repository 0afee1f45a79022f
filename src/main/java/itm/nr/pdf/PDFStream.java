/*
 * Abstract base for the byte streams read while parsing: subclasses supply open, close, peek,
 * read, getPos, getBase and getDict, and readLine is built on peek and read alone. applyFilters
 * reads the /Filter and /DecodeParms entries of the stream's dictionary and wraps this stream in
 * one decoder stream per filter, returning the outermost one. Callers read from the returned
 * stream between open and close. setPos and getFile throw unless a subclass overrides them, as
 * FileStream does, so only such streams can be repositioned or asked for their file.
 */
package itm.nr.pdf;

import java.io.IOException;

abstract class PDFStream {

    /**
     * Names are interned because createFilter compares them with ==, so a filter matches only when
     * the string passed in is this same interned instance; an equal but separate string instance
     * falls through to the unknown-filter branch.
     */
    private static final String FILTER_NAME = "/Filter".intern();
    private static final String FILTER_ABBR = "/F".intern();
    private static final String DECODE_PARMS_NAME = "/DecodeParms".intern();
    private static final String DECODE_PARMS_ABBR = "/DP".intern();

    // filter names
    private static final String ASCII_HEX_NAME = "/ASCIIHexDecode".intern();
    private static final String ASCII_HEX_ABBR = "/AHx".intern();
    private static final String ASCII85_NAME = "/ASCII85Decode".intern();
    private static final String ASCII85_ABBR = "/A85".intern();
    private static final String LZW_NAME = "/LZWDecode".intern();
    private static final String LZW_ABBR = "/LZW".intern();
    private static final String RUN_LENGTH_NAME = "/RunLengthDecode".intern();
    private static final String RUN_LENGTH_ABBR = "/RL".intern();
    private static final String CCITT_NAME = "/CCITTFaxDecode".intern();
    private static final String CCITT_ABBR = "/CCF".intern();
    private static final String DCT_NAME = "/DCTDecode".intern();
    private static final String DCT_ABBR = "/DCT".intern();
    private static final String FLATE_NAME = "/FlateDecode".intern();
    private static final String FLATE_ABBR = "/Fl".intern();

    // DecodeParms dictionary entry names
    private static final String PREDICTOR = "/Predictor".intern();
    private static final String COLUMNS = "/Columns".intern();
    private static final String COLORS = "/Colors".intern();
    private static final String BITS_PER_COMPONENT = "/BitsPerComponent".intern();
    private static final String EARLY_CHANGE = "/EarlyChange".intern();
    private static final String K = "/K".intern();
    private static final String ENCODED_BYTE_ALIGN = "/EncodedByteAlign".intern();
    private static final String ROWS = "/Rows".intern();
    private static final String BLACK_IS_1 = "/BlackIs1".intern();

    // opens the stream
    abstract void open();

    // closes the stream
    abstract void close();

    // return the next character without changing the position
    abstract int peek();

    // return the next character and advance the position
    abstract int read();

    // return the next line in the stream
    String readLine() {
        // Returns null only when the stream is already at its end; an empty line still yields "".
        if (peek() == -1) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (; ; ) {
            int c = read();
            // A line ends at LF, at CR, or at CR LF, which is consumed as one terminator by
            // peeking after the CR; for "ab\r\ncd" the calls return "ab" and then "cd". Each byte
            // becomes one char with the same code.
            if ((c == -1) || (c == '\n')) {
                break;
            }
            if (c == '\r') {
                if (peek() == '\n') {
                    read();
                }
                break;
            }
            buf.append((char)c);
        }
        return buf.toString();
    }

    // returns the position within the stream
    abstract int getPos();

    // sets the position within the stream
    void setPos(int pos) {
        // The default refuses repositioning by throwing PdfRuntimeException.
        throw new PdfRuntimeException(
                "called setPos() on non-FileStream"
        );
    }

    // returns the 'real' base stream
    abstract PDFStream getBase();

    // the stream the data is read from, for reading on past its end (after an inline image)
    PDFStream getInput() {
        // Defaults to the base stream; subclasses may return a different source to keep reading
        // from.
        return getBase();
    }

    // returns the underlying file
    ByteSource getFile() {
        // The default throws PdfRuntimeException, so only overriding streams expose a ByteSource.
        throw new PdfRuntimeException(
                "called getFile() on non-FileStream"
        );
    }

    // returns the Dictionary for the stream
    abstract PdfDictionary getDict();

    // chain the appropriate filter streams onto the given stream
    PDFStream applyFilters() {
        // Each filter wraps the stream built so far, so the first listed filter reads the raw data
        // and the last one is returned outermost; [/ASCII85Decode /FlateDecode] gives
        // FlateStream(ASCII85Stream(this)).
        PDFStream str = this;
        PdfDictionary dict = getDict();
        // The full key is checked first, so when both spellings are present the abbreviated one is
        // not used; the same holds for DecodeParms.
        Object filter = dict.get(FILTER_NAME);
        if (filter == null) {
            filter = dict.get(FILTER_ABBR);
        }
        Object decodeParms = dict.get(DECODE_PARMS_NAME);
        if (decodeParms == null) {
            decodeParms = dict.get(DECODE_PARMS_ABBR);
        }

        // A single filter name gets the DecodeParms value exactly as found, whatever its type.
        if (filter instanceof String && ((String)filter).startsWith("/")) {
            str = createFilter((String)filter, str, decodeParms);
        } else if (filter instanceof PdfArray) {
            PdfArray filters = (PdfArray)filter;
            for (int i = 0; i < filters.size(); ++i) {
                filter = filters.get(i);
                Object parms;
                // Per-filter parameters are taken by index only when DecodeParms is itself an
                // array; a lone dictionary alongside a filter array is not passed to any filter.
                if (decodeParms instanceof PdfArray) {
                    parms = ((PdfArray)decodeParms).get(i);
                } else {
                    parms = null;
                }
                if (filter instanceof String && ((String)filter).startsWith("/")) {
                    str = createFilter((String)filter, str, parms);
                } else {
                    // An entry that is not a name is reported and replaced by a FilterStream
                    // wrapper, and the loop goes on with the next entry.
                    Diagnostics.error(
                            getPos(), "Bad filter name");
                    str = new FilterStream(str);
                }
            }
        } else if (filter != null) {
            // A Filter value that is neither a name nor an array is reported and the stream is
            // returned with no filters applied.
            Diagnostics.error(
                    getPos(), "Bad 'Filter' attribute in stream");
        }

        return str;
    }

    /**
     * Picks the decoder by identity comparison of the name; parameters are read only when
     * decodeParms is a dictionary, and each entry replaces its default only if it has the expected
     * Integer or Boolean type.
     */
    private PDFStream createFilter(String filter, PDFStream str, Object decodeParms) {
        PDFStream pstr;
        if ((filter == ASCII_HEX_NAME) || (filter == ASCII_HEX_ABBR)) {
            pstr = new ASCIIHexStream(str);
        } else if ((filter == ASCII85_NAME) || (filter == ASCII85_ABBR)) {
            pstr = new ASCII85Stream(str);
        } else if ((filter == LZW_NAME) || (filter == LZW_ABBR)) {
            // Defaults used when DecodeParms is missing or lacks an entry: predictor 1, one
            // column, one color, 8 bits per component, early change 1.
            int predictor = 1;
            int columns = 1;
            int colors = 1;
            int bpc = 8;
            int early = 1;
            if (decodeParms instanceof PdfDictionary) {
                PdfDictionary decodeDict = (PdfDictionary)decodeParms;
                Object value;
                // A value of another type, such as a real number, leaves the default unchanged
                // without any message.
                if ((value = decodeDict.get(PREDICTOR)) instanceof Integer) {
                    predictor = ((Integer)value).intValue();
                }
                if ((value = decodeDict.get(COLUMNS)) instanceof Integer) {
                    columns = ((Integer)value).intValue();
                }
                if ((value = decodeDict.get(COLORS)) instanceof Integer) {
                    colors = ((Integer)value).intValue();
                }
                if ((value = decodeDict.get(BITS_PER_COMPONENT)) instanceof Integer) {
                    bpc = ((Integer)value).intValue();
                }
                if ((value = decodeDict.get(EARLY_CHANGE)) instanceof Integer) {
                    early = ((Integer)value).intValue();
                }
            }
            pstr = new LZWStream(str, predictor, columns, colors, bpc, early);
        } else if ((filter == RUN_LENGTH_NAME) || (filter == RUN_LENGTH_ABBR)) {
            pstr = new RunLengthStream(str);
        } else if ((filter == CCITT_NAME) || (filter == CCITT_ABBR)) {
            // CCITT defaults: K 0, no byte alignment, 1728 columns, 0 rows, BlackIs1 false.
            int k = 0;
            boolean byteAlign = false;
            int columns = 1728;
            int rows = 0;
            boolean blackIs1 = false;
            if (decodeParms instanceof PdfDictionary) {
                PdfDictionary decodeDict = (PdfDictionary)decodeParms;
                Object value;
                if ((value = decodeDict.get(K)) instanceof Integer) {
                    k = ((Integer)value).intValue();
                }
                if ((value = decodeDict.get(ENCODED_BYTE_ALIGN)) instanceof Boolean) {
                    byteAlign = ((Boolean)value).booleanValue();
                }
                if ((value = decodeDict.get(COLUMNS)) instanceof Integer) {
                    columns = ((Integer)value).intValue();
                }
                if ((value = decodeDict.get(ROWS)) instanceof Integer) {
                    rows = ((Integer)value).intValue();
                }
                if ((value = decodeDict.get(BLACK_IS_1)) instanceof Boolean) {
                    blackIs1 = ((Boolean)value).booleanValue();
                }
            }
            pstr = new CCITTFaxStream(str, k, byteAlign,
                    columns, rows, blackIs1);
        } else if ((filter == DCT_NAME) || (filter == DCT_ABBR)) {
            pstr = new DCTStream(str);
        } else if ((filter == FLATE_NAME) || (filter == FLATE_ABBR)) {
            pstr = new FlateStream(str);
        } else {
            // An unrecognised name is reported with the current position and still wrapped in a
            // FilterStream, so the chain keeps one stream per filter.
            Diagnostics.error(
                    getPos(), new StringBuffer()
                            .append("Unknown filter '")
                            .append(filter)
                            .append("'").toString()
            );
            pstr = new FilterStream(str);
        }
        return pstr;
    }

    public String toString() {
        return "<stream>";
    }

    // test driver for the stream
    public static void main(String[] args) {
        // Test driver: parses the first object of the named file and prints its bytes as chars if
        // that object is a stream.
        RandomAccessSource ras;
        ras = null;

        if (args.length != 1) {
            System.err.println("Usage: java jpdf.PDFStream <filename>");
            return;
        }
        try {
            ras = new RandomAccessSource(args[0]);
        } catch (IOException e) {
            System.err.println(new StringBuffer()
                    .append("I/O error: ")
                    .append(e.getMessage()).toString());
            return;
        }

        // A length of -1 makes the FileStream read from offset 0 until the source reports end of
        // data.
        ContentSource lex = new ContentSource(new FileStream(ras, 0, -1, null));
        ContentParser par = new ContentParser(lex);
        Object obj = par.next();
        if (obj instanceof PDFStream) {
            PDFStream str = (PDFStream)obj;
            // open must precede read so the stream is positioned at its data.
            str.open();
            int c;
            while ((c = str.read()) != -1) {
                System.out.print((char)c);
            }
        } else {
            Diagnostics.warning("Expected a Stream object for test");
        }
    }
}
