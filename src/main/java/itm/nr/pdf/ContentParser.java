package itm.nr.pdf;

// The parser: builds PDF objects from the tokens of a ContentSource: arrays, dictionaries,
// references "n g R", streams "<< ... >> stream ... endstream" (returned with their filters
// applied) and "n g obj ... endobj" (returned as the object it holds); 'null' gives null. Other
// keywords, such as the operators of a content stream, come back as interned Strings, and the
// end of the input as an EofToken.
class ContentParser {
    private static final String LENGTH_KEY = "/Length".intern();
    private static final String INLINE_IMAGE_DATA = "ID".intern();
    private static final Object NONE = new Object();   // a token not lexed yet

    private ContentSource lexer;
    private Object buf1 = NONE;     // the next token
    private Object buf2 = NONE;     // the one after it

    ContentParser(ContentSource lexer) {
        this.lexer = lexer;
    }

    ContentSource getSource() {
        return lexer;
    }

    int position() {
        return lexer.position();
    }

    void close() {
        lexer.close();
    }

    // the data of an inline image follows its 'ID': that is not lexed ahead
    private Object lex(Object prev) {
        if (prev == INLINE_IMAGE_DATA) {
            lexer.skipChar();
            return NONE;
        }
        return lexer.next();
    }

    private void shift() {
        buf1 = buf2;
        buf2 = buf1 == NONE ? NONE : lex(buf1);
    }

    private Object token() {
        if (buf1 == NONE) {
            buf1 = lexer.next();
            buf2 = lex(buf1);
        }
        return buf1;
    }

    // returns the next object
    Object next() {
        Object obj = token();
        if (obj == "[") {
            PdfArray arr = new PdfArray();
            shift();
            while (token() != "]" && !(token() instanceof EofToken)) {
                arr.add(next());
            }
            if (token() instanceof EofToken) {
                Diagnostics.error(position(), "End of file inside array");
            } else {
                shift();
            }
            return arr;
        } else if (obj == "<<") {
            PdfDictionary dict = new PdfDictionary();
            shift();
            while (token() != ">>" && !(token() instanceof EofToken)) {
                Object key = next();
                if (key instanceof String && ((String)key).startsWith("/")) {
                    dict.put((String)key, next());
                } else {
                    Diagnostics.error(position(), "Dictionary key must be a name object");
                }
            }
            if (token() instanceof EofToken) {
                Diagnostics.error(position(), "End of file inside dictionary");
            } else if (buf2 == "stream") {
                return makeStream(dict);
            } else {
                shift();
            }
            return dict;
        } else if (obj instanceof Integer && buf2 instanceof Integer) {
            shift();
            if (buf2 == "R") {
                ObjectRef ref = new ObjectRef(((Integer)obj).intValue(), ((Integer)buf1).intValue());
                shift();
                shift();
                return ref;
            } else if (buf2 == "obj") {
                shift();
                shift();
                obj = next();
                if (token() == "endobj") {
                    shift();
                }
                return obj;
            }
            return obj;
        }
        shift();
        return obj == "null" ? null : obj;
    }

    // buf1 is '>>' and buf2 'stream', and the lexer stands just after that keyword
    private Object makeStream(PdfDictionary dict) {
        lexer.skipEol();
        PDFStream base = lexer.getStream();
        int start = base.getPos();
        int length = 0;
        Object len = dict.get(LENGTH_KEY);
        if (len instanceof Integer) {
            length = ((Integer)len).intValue();
        } else {
            Diagnostics.error(start, "Bad 'Length' attribute in stream");
        }
        PDFStream str = new FileStream(base.getFile(), start, length, dict);
        base.setPos(start + length);
        buf1 = buf2 = NONE;
        if (token() == "endstream") {
            shift();
        } else {
            Diagnostics.error(position(), "Missing 'endstream'");
        }
        return str.applyFilters();
    }
}
