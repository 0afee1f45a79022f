package itm.nr.pdf;

// RunLengthDecode: a length byte L of 0..127 is followed by L + 1 bytes to copy, one of 129..255
// by a byte to repeat 257 - L times; 128 ends the data
class RunLengthStream extends FilterStream {
    RunLengthStream(PDFStream str) {
        super(str);
        buf = new byte[128];
    }

    int fill() {
        int len = str.read();
        if (len == -1 || len == 128) {
            return -1;
        }
        if (len < 128) {
            int n;
            for (n = 0; n <= len; ++n) {
                int c = str.read();
                if (c == -1) {
                    break;
                }
                buf[n] = (byte)c;
            }
            return n;
        }
        int c = str.read();
        if (c == -1) {
            return -1;
        }
        for (int i = 0; i < 257 - len; ++i) {
            buf[i] = (byte)c;
        }
        return 257 - len;
    }
}
