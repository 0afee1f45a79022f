package itm.nr.pdf;

// LZWDecode: 9 to 12 bit codes, 256 clears the table, 257 ends the data; early is 1 when the
// code width grows one code early. Predictor 2 (TIFF, 8 bits per component) and 10 to 15 (PNG,
// a type byte before each row) undo the prediction of each row of columns * colors samples.
class LZWStream extends FilterStream {
    private int predictor;
    private int colors;
    private int bpc;
    private int early;
    private int rowLen;         // bytes in a row of samples
    private int pixelLen;       // bytes in a pixel, at least 1
    private byte[] prevRow;

    private int[] prefix = new int[4096];
    private byte[] suffix = new byte[4096];
    private int[] length = new int[4096];
    private int nextCode;
    private int codeLen;
    private int prevCode;
    private int inputBuf;
    private int inputBits;
    private boolean eof;
    private byte[] seq = new byte[4096];   // the bytes of the last code
    private int seqPos;
    private int seqLen;

    LZWStream(PDFStream str, int predictor, int columns, int colors, int bpc, int early) {
        super(str);
        this.predictor = predictor;
        this.colors = colors;
        this.bpc = bpc;
        this.early = early;
        rowLen = (columns * colors * bpc + 7) / 8;
        pixelLen = Math.max(1, colors * bpc / 8);
        prevRow = new byte[rowLen];
        buf = new byte[Math.max(4096, rowLen)];
        for (int i = 0; i < 256; ++i) {
            prefix[i] = -1;
            suffix[i] = (byte)i;
            length[i] = 1;
        }
    }

    void reset() {
        eof = false;
        inputBits = 0;
        nextCode = 258;
        codeLen = 9;
        prevCode = -1;
        seqPos = seqLen = 0;
        java.util.Arrays.fill(prevRow, (byte)0);
    }

    private int readCode() {
        while (inputBits < codeLen) {
            int c = str.read();
            if (c == -1) {
                return -1;
            }
            inputBuf = (inputBuf << 8) | c;
            inputBits += 8;
        }
        inputBits -= codeLen;
        return (inputBuf >> inputBits) & ((1 << codeLen) - 1);
    }

    // puts the bytes of code into seq and returns their count
    private int expand(int code) {
        int len = length[code];
        for (int i = len - 1; i >= 0; --i) {
            seq[i] = suffix[code];
            code = prefix[code];
        }
        return len;
    }

    // decodes the next code into seq; false at the end of the data
    private boolean decodeCode() {
        int code;
        while ((code = readCode()) == 256) {
            nextCode = 258;
            codeLen = 9;
            prevCode = -1;
        }
        if (code == -1 || code == 257) {
            eof = true;
            return false;
        }
        if (prevCode == -1 && code < 256) {
            seqLen = expand(code);
        } else if (prevCode != -1 && code < nextCode) {
            seqLen = expand(code);
            add(prevCode, seq[0]);
        } else if (prevCode != -1 && code == nextCode) {
            seqLen = expand(prevCode);
            seq[seqLen++] = seq[0];
            add(prevCode, seq[0]);
        } else {
            Diagnostics.error(getPos(), "Bad LZW code");
            eof = true;
            return false;
        }
        prevCode = code;
        seqPos = 0;
        if (nextCode + early >= (1 << codeLen) && codeLen < 12) {
            ++codeLen;
        }
        return true;
    }

    private void add(int code, byte c) {
        if (nextCode < 4096) {
            prefix[nextCode] = code;
            suffix[nextCode] = c;
            length[nextCode] = length[code] + 1;
            ++nextCode;
        }
    }

    private int readRaw() {
        while (seqPos >= seqLen) {
            if (eof || !decodeCode()) {
                return -1;
            }
        }
        return seq[seqPos++] & 0xff;
    }

    int fill() {
        if (predictor < 2) {
            if (eof || !decodeCode()) {
                return -1;
            }
            System.arraycopy(seq, 0, buf, 0, seqLen);
            seqPos = seqLen;
            return seqLen;
        }

        // one row; a PNG row starts with its own predictor type
        int type = predictor >= 10 ? readRaw() : -2;
        int n;
        int c = 0;
        for (n = 0; n < rowLen && (c = readRaw()) != -1; ++n) {
            buf[n] = (byte)c;
        }
        if (type == -1 || n == 0) {
            return -1;
        }
        for (int i = 0; i < n; ++i) {
            int left = i >= pixelLen ? buf[i - pixelLen] & 0xff : 0;
            int up = prevRow[i] & 0xff;
            int upLeft = i >= pixelLen ? prevRow[i - pixelLen] & 0xff : 0;
            switch (type) {
                case -2:    // TIFF
                    if (bpc == 8) {
                        buf[i] += left;
                    }
                    break;
                case 1:     // Sub
                    buf[i] += left;
                    break;
                case 2:     // Up
                    buf[i] += up;
                    break;
                case 3:     // Average
                    buf[i] += (left + up) / 2;
                    break;
                case 4:     // Paeth
                    int p = left + up - upLeft;
                    int pa = Math.abs(p - left);
                    int pb = Math.abs(p - up);
                    int pc = Math.abs(p - upLeft);
                    buf[i] += (pa <= pb && pa <= pc) ? left : (pb <= pc) ? up : upLeft;
                    break;
            }
        }
        System.arraycopy(buf, 0, prevRow, 0, n);
        return n;
    }
}
