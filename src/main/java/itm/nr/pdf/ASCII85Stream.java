/*
 * Each fill call decodes one group from the underlying stream into buf and returns how many bytes
 * it holds, or -1 at the end. Once '~' or end of input sets eof, it stays set until reset.
 */
package itm.nr.pdf;

// ASCII85Decode: 5 characters '!'..'u' give 4 bytes, 'z' gives 4 zero bytes, '~>' ends the data;
// a last group of n characters gives n - 1 bytes
class ASCII85Stream extends FilterStream {
    private boolean eof;

    ASCII85Stream(PDFStream str) {
        super(str);
        buf = new byte[4];
    }

    void reset() {
        eof = false;
    }

    int fill() {
        long value = 0;
        int n = 0;
        int c;
        while (!eof && n < 5) {
            c = str.read();
            if (c == -1 || c == '~') {
                eof = true;
            } else if (c == 'z' && n == 0) {
                buf[0] = buf[1] = buf[2] = buf[3] = 0;
                return 4;
            } else if (c >= '!' && c <= 'u') {
                // Accumulates in base 85. A long is needed because five digits can reach 85^5 - 1,
                // which is above the int range.
                value = value * 85 + (c - '!');
                ++n;
            } else if (!ContentSource.isWhite(c)) {
                Diagnostics.error(getPos(), "Illegal character in ASCII85 stream");
            }
        }
        if (n == 0) {
            return -1;
        }
        if (n == 1) {
            Diagnostics.error(getPos(), "Bad last group in ASCII85 stream");
            return -1;
        }
        // Pads a short group with the top digit 84, so that its kept high bytes come out right.
        // For example, three characters give two bytes.
        for (int i = n; i < 5; ++i) {
            value = value * 85 + 84;
        }
        // Stores the value big-endian: buf[3] gets the lowest 8 bits.
        for (int i = 3; i >= 0; --i) {
            buf[i] = (byte)value;
            value >>= 8;
        }
        return n - 1;
    }
}
