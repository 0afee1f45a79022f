package itm.nr.pdf;

// ASCIIHexDecode: pairs of hex digits, white space skipped, '>' ends the data
class ASCIIHexStream extends FilterStream {
    private boolean eof;

    ASCIIHexStream(PDFStream str) {
        super(str);
    }

    void reset() {
        eof = false;
    }

    int fill() {
        int n = -1;
        int c;
        while (!eof) {
            c = str.read();
            if (c == -1 || c == '>') {
                eof = true;
                break;
            }
            int d = Character.digit((char)c, 16);
            if (d < 0) {
                if (!ContentSource.isWhite(c)) {
                    Diagnostics.error(getPos(), "Illegal character in ASCIIHex stream");
                }
            } else if (n < 0) {
                n = d;
            } else {
                buf[0] = (byte)(n * 16 + d);
                return 1;
            }
        }
        // an odd last digit is followed by a 0
        if (n >= 0) {
            buf[0] = (byte)(n * 16);
            return 1;
        }
        return -1;
    }
}
