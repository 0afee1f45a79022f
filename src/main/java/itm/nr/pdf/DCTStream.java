/*
 * Decodes the whole JPEG into buf on the first fill. The done flag makes later fills return -1
 * until reset clears it when the stream is opened again.
 */
package itm.nr.pdf;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

// DCTDecode: JPEG data, read with javax.imageio; gives one byte a pixel for gray images and
// three (red, green, blue) for colour ones
class DCTStream extends FilterStream {
    private boolean done;

    DCTStream(PDFStream str) {
        super(str);
    }

    void reset() {
        done = false;
    }

    int fill() {
        if (done) {
            return -1;
        }
        done = true;
        BufferedImage img = readImage(readAll(), "DCT");
        if (img == null) {
            return -1;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        Raster raster = img.getRaster();
        // Only a single-band raster is copied sample by sample. Any other band count goes through
        // getRGB, giving three bytes a pixel.
        boolean gray = raster.getNumBands() == 1;
        buf = new byte[w * h * (gray ? 1 : 3)];
        int n = 0;
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                if (gray) {
                    buf[n++] = (byte)raster.getSample(x, y, 0);
                } else {
                    int rgb = img.getRGB(x, y);
                    buf[n++] = (byte)(rgb >> 16);
                    buf[n++] = (byte)(rgb >> 8);
                    buf[n++] = (byte)rgb;
                }
            }
        }
        // n ends equal to buf.length.
        return n;
    }
}
