package itm.nr.pdf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

// CCITTFaxDecode: Group 3 (k >= 0) or Group 4 (k < 0) fax data. The data is put into a
// one-strip TIFF in memory and decoded by the TIFF reader of javax.imageio. Gives rows of
// columns bits, padded to whole bytes, with 0 for black unless blackIs1.
class CCITTFaxStream extends FilterStream {
    private static final String HEIGHT_KEY = "/Height".intern();

    private int k;
    private boolean byteAlign;
    private int columns;
    private int rows;
    private boolean blackIs1;
    private boolean done;

    CCITTFaxStream(PDFStream str, int k, boolean byteAlign, int columns, int rows,
                   boolean blackIs1) {
        super(str);
        this.k = k;
        this.byteAlign = byteAlign;
        this.columns = columns;
        this.rows = rows;
        this.blackIs1 = blackIs1;
    }

    void reset() {
        done = false;
    }

    int fill() {
        if (done) {
            return -1;
        }
        done = true;
        byte[] data = readAll();
        int height = rows;
        Object obj;
        // without Rows the image's own height tells how many rows there are
        if (height <= 0 && getDict() != null
                && (obj = getDict().get(HEIGHT_KEY)) instanceof Integer) {
            height = ((Integer)obj).intValue();
        }
        if (height <= 0) {
            Diagnostics.error(getPos(), "Unknown number of rows in CCITTFax stream");
            return -1;
        }

        // the TIFF: header, one directory, then the data
        int compression = k < 0 ? 4 : (k == 0 && byteAlign) ? 2 : 3;
        int[][] entries = {
            {256, 4, columns}, {257, 4, height}, {258, 3, 1}, {259, 3, compression},
            {262, 3, 0}, {273, 4, 0}, {277, 3, 1}, {278, 4, height}, {279, 4, data.length},
            {292, 4, k > 0 ? 1 : 0}};
        int dataStart = 8 + 2 + entries.length * 12 + 4;
        entries[5][2] = dataStart;
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        tiff.write('I');
        tiff.write('I');
        writeInt(tiff, 42, 2);
        writeInt(tiff, 8, 4);
        writeInt(tiff, entries.length, 2);
        for (int i = 0; i < entries.length; ++i) {
            writeInt(tiff, entries[i][0], 2);
            writeInt(tiff, entries[i][1], 2);
            writeInt(tiff, 1, 4);
            writeInt(tiff, entries[i][2], 4);
        }
        writeInt(tiff, 0, 4);
        tiff.write(data, 0, data.length);

        BufferedImage img = readImage(tiff.toByteArray(), "CCITTFax");
        if (img == null) {
            return -1;
        }
        int rowLen = (columns + 7) / 8;
        buf = new byte[rowLen * height];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < columns; ++x) {
                boolean black = (img.getRGB(x, y) & 0xff) < 128;
                if (black == blackIs1) {
                    buf[y * rowLen + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
        return buf.length;
    }

    // little-endian
    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; ++i) {
            out.write(value >> (8 * i));
        }
    }
}
