package itm.nr.pdf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

// A filter over another stream. This one passes the bytes through unchanged (PDFStream uses it
// for a filter it does not know); the decoding filters extend it and fill the buffer with the
// bytes they decode.
class FilterStream extends PDFStream {
    protected PDFStream str;
    protected byte[] buf = new byte[1];
    private int bufPos;
    private int bufLen;

    FilterStream(PDFStream str) {
        this.str = str;
    }

    void open() {
        str.open();
        bufPos = bufLen = 0;
        reset();
    }

    // sets the decoder back to the start of its input
    void reset() {
    }

    void close() {
        str.close();
    }

    // puts the next bytes into buf from index 0 on and returns their count, -1 at the end
    int fill() {
        int c = str.read();
        if (c == -1) {
            return -1;
        }
        buf[0] = (byte)c;
        return 1;
    }

    int peek() {
        while (bufPos >= bufLen) {
            bufPos = 0;
            if ((bufLen = fill()) < 0) {
                bufLen = 0;
                return -1;
            }
        }
        return buf[bufPos] & 0xff;
    }

    int read() {
        int c = peek();
        if (c != -1) {
            ++bufPos;
        }
        return c;
    }

    // the rest of the input, for the filters that decode it whole
    byte[] readAll() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = str.read()) != -1) {
            out.write(c);
        }
        return out.toByteArray();
    }

    // the image javax.imageio reads from data; null, reported, when it can't
    BufferedImage readImage(byte[] data, String filter) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                return img;
            }
            Diagnostics.error(getPos(), "Bad " + filter + " data");
        } catch (IOException e) {
            Diagnostics.error(getPos(), "Bad " + filter + " data: " + e.getMessage());
        }
        return null;
    }

    int getPos() {
        return str.getPos();
    }

    PDFStream getBase() {
        return str.getBase();
    }

    PdfDictionary getDict() {
        return str.getDict();
    }
}
