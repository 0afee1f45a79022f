package itm.nr.pdf;

// The lexer: splits a PDF stream, or the streams of a page's contents array read one after the
// other, into tokens: Integer, Double, Boolean, PdfString, names as interned "/Name" Strings,
// keywords and operators as interned bare Strings ("[", "<<", "R", "obj", "re", ...), and an
// EofToken at the end.
class ContentSource {
    private PdfArray streams;   // the contents array, or null for a single stream
    private int streamIndex;
    private PDFStream stream;   // the stream being read, null at the end
    private boolean atBoundary; // between two streams of the array

    ContentSource(Object content) {
        if (content instanceof PdfArray) {
            streams = (PdfArray)content;
            streamIndex = 0;
            nextStream();
        } else {
            stream = (PDFStream)content;
            stream.open();
        }
    }

    // opens the next stream of the contents array
    private void nextStream() {
        stream = null;
        while (stream == null && streamIndex < streams.size()) {
            Object obj = streams.get(streamIndex++);
            if (obj instanceof PDFStream) {
                stream = (PDFStream)obj;
                stream.open();
            }
        }
    }

    // the end of one stream of an array separates tokens as white space does
    private int peek() {
        while (stream != null && stream.peek() == -1 && streams != null) {
            stream.close();
            nextStream();
            atBoundary = true;
        }
        if (atBoundary) {
            return ' ';
        }
        return stream == null ? -1 : stream.peek();
    }

    private int read() {
        int c = peek();
        if (atBoundary) {
            atBoundary = false;
        } else if (c != -1) {
            stream.read();
        }
        return c;
    }

    // skips one character, the white space after a 'stream' or 'ID' keyword
    void skipChar() {
        read();
    }

    // skips the end of line after a 'stream' keyword: CR LF or LF
    void skipEol() {
        if (peek() == '\r') {
            read();
        }
        if (peek() == '\n') {
            read();
        }
    }

    // the stream being read
    PDFStream getStream() {
        return stream;
    }

    // the position within the stream being read
    int position() {
        return stream == null ? -1 : stream.getPos();
    }

    void close() {
        if (stream != null) {
            stream.close();
            stream = null;
        }
        streams = null;
    }

    static boolean isWhite(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0;
    }

    // white space or one of the characters that end a name, number or keyword
    static boolean isDelimiter(int c) {
        return isWhite(c) || "()<>[]{}/%".indexOf(c) >= 0;
    }

    private static int hexValue(int c) {
        return Character.digit((char)c, 16);
    }

    // returns the next token
    Object next() {
        int c;

        // skip white space and comments
        for (; ; ) {
            c = read();
            if (c == '%') {
                while ((c = peek()) != -1 && c != '\r' && c != '\n') {
                    read();
                }
            } else if (c == -1 || !isWhite(c)) {
                break;
            }
        }
        if (c == -1) {
            return new EofToken();
        }

        if ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.') {
            return readNumber(c);
        }
        switch (c) {
            case '(':
                return readString();
            case '/':
                return readName();
            case '<':
                if (peek() == '<') {
                    read();
                    return "<<";
                }
                return readHexString();
            case '>':
                if (peek() == '>') {
                    read();
                    return ">>";
                }
                Diagnostics.error(position(), "Illegal character '>'");
                return next();
            case '[':
                return "[";
            case ']':
                return "]";
            case '{':
                return "{";
            case '}':
                return "}";
            case ')':
                Diagnostics.error(position(), "Illegal character ')'");
                return next();
        }

        // keyword
        StringBuffer buf = new StringBuffer();
        buf.append((char)c);
        while ((c = peek()) != -1 && !isDelimiter(c)) {
            buf.append((char)read());
        }
        String s = buf.toString();
        if (s.equals("true")) {
            return Boolean.TRUE;
        } else if (s.equals("false")) {
            return Boolean.FALSE;
        }
        return s.intern();
    }

    private Object readNumber(int c) {
        StringBuffer buf = new StringBuffer();
        boolean real = c == '.';
        buf.append((char)c);
        while (((c = peek()) >= '0' && c <= '9') || (c == '.' && !real)) {
            real |= c == '.';
            buf.append((char)read());
        }
        String s = buf.toString();
        try {
            if (!real) {
                return Integer.valueOf(s.startsWith("+") ? s.substring(1) : s);
            }
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e2) {
                Diagnostics.error(position(), "Bad number '" + s + "'");
                return Integer.valueOf(0);
            }
        }
    }

    // a literal string; the opening '(' is read
    private Object readString() {
        StringBuffer buf = new StringBuffer();
        int depth = 1;
        int c;
        while ((c = read()) != -1) {
            if (c == '(') {
                ++depth;
            } else if (c == ')' && --depth == 0) {
                return new PdfString(buf);
            } else if (c == '\\') {
                c = read();
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case '\r':
                        if (peek() == '\n') {
                            read();
                        }
                        continue;
                    case '\n':
                        continue;
                    default:
                        if (c >= '0' && c <= '7') {
                            int n = c - '0';
                            for (int i = 0; i < 2 && (c = peek()) >= '0' && c <= '7'; ++i) {
                                n = n * 8 + read() - '0';
                            }
                            c = n & 0xff;
                        }
                }
                if (c == -1) {
                    break;
                }
            }
            buf.append((char)c);
        }
        Diagnostics.error(position(), "Unterminated string");
        return new PdfString(buf);
    }

    // a hex string; the opening '<' is read
    private Object readHexString() {
        StringBuffer buf = new StringBuffer();
        int c, d, n = -1;
        while ((c = read()) != -1 && c != '>') {
            if ((d = hexValue(c)) >= 0) {
                if (n < 0) {
                    n = d;
                } else {
                    buf.append((char)(n * 16 + d));
                    n = -1;
                }
            } else if (!isWhite(c)) {
                Diagnostics.error(position(), "Illegal character in hex string");
            }
        }
        if (n >= 0) {
            buf.append((char)(n * 16));
        }
        return new PdfString(buf);
    }

    // a name, with its #xx escapes decoded; the '/' is read
    private Object readName() {
        StringBuffer buf = new StringBuffer("/");
        int c;
        while ((c = peek()) != -1 && !isDelimiter(c)) {
            read();
            if (c == '#' && hexValue(peek()) >= 0) {
                int n = hexValue(read());
                if (hexValue(peek()) >= 0) {
                    n = n * 16 + hexValue(read());
                }
                c = n;
            }
            buf.append((char)c);
        }
        return buf.toString().intern();
    }
}
