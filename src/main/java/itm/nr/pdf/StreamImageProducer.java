/*
 * Feeds an image decoded from a PDFStream to an AWT ImageConsumer one scanline at a time, in the
 * default ARGB color model. With no ColorLookup it treats each bit as a pixel of a mask; with one
 * it unpacks components per pixel and converts them to RGB. Each addConsumer call runs the whole
 * production synchronously, opening and closing the stream, and no consumer is stored.
 */
package itm.nr.pdf;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

class StreamImageProducer implements ImageProducer {
    private PDFStream stream;
    private int width;
    private int height;
    private ColorLookup decoder;
    private boolean invert;
    private int zeroColor;

    StreamImageProducer(PDFStream str,
                        int w, int h, ColorLookup d) {
        stream = str;
        width = w;
        height = h;
        decoder = d;
        // Color mode: pixels are decoded through the ColorLookup.
        invert = false;
        zeroColor = 0;
    }

    /**
     * Mask mode: a set bit becomes 0 and a clear bit becomes zeroColor; invertA flips every bit
     * first.
     */
    StreamImageProducer(PDFStream str,
                        int w, int h, boolean invertA, int zeroColor) {
        stream = str;
        width = w;
        height = h;
        decoder = null;
        invert = invertA;
        this.zeroColor = zeroColor;
    }

    public void addConsumer(ImageConsumer consumer) {
        startProduction(consumer);
    }

    /**
     * Consumers are never stored, so this always answers false and removal has nothing to do.
     */
    public boolean isConsumer(ImageConsumer consumer) {
        return false;
    }

    public void removeConsumer(ImageConsumer consumer) {
    }

    public void startProduction(ImageConsumer consumer) {
        int col;
        int bitsIn = 0;
        int x, y;

        consumer.setDimensions(width, height);
        ColorModel colorModel;
        consumer.setColorModel(colorModel = ColorModel.getRGBdefault());
        consumer.setHints(
                ImageConsumer.TOPDOWNLEFTRIGHT |
                        ImageConsumer.COMPLETESCANLINES |
                        ImageConsumer.SINGLEPASS |
                        ImageConsumer.SINGLEFRAME
        );

        // Rounded up to a multiple of 8 because the mask loop writes 8 pixels per byte even in a
        // row's last byte; width 10 gives 16 entries.
        int[] pixels = new int[(width + 7) & ~0x07];

        stream.open();

        if (decoder == null) {
            for (y = 0; y < height; ++y) {
                for (x = 0; x < width; x += 8) {
                    // At end of data read returns -1; XOR with 0 keeps every bit set so all 8
                    // pixels become 0, while with invert the low byte becomes 0 and they become
                    // zeroColor.
                    int z = stream.read() ^ (invert ? 0xff : 0x00);
                    pixels[x] = ((z & 0x80) != 0) ? 0 : zeroColor;
                    pixels[x + 1] = ((z & 0x40) != 0) ? 0 : zeroColor;
                    pixels[x + 2] = ((z & 0x20) != 0) ? 0 : zeroColor;
                    pixels[x + 3] = ((z & 0x10) != 0) ? 0 : zeroColor;
                    pixels[x + 4] = ((z & 0x08) != 0) ? 0 : zeroColor;
                    pixels[x + 5] = ((z & 0x04) != 0) ? 0 : zeroColor;
                    pixels[x + 6] = ((z & 0x02) != 0) ? 0 : zeroColor;
                    pixels[x + 7] = ((z & 0x01) != 0) ? 0 : zeroColor;
                }
                // Only the first width entries are sent, so the padding pixels from the last byte
                // are dropped.
                consumer.setPixels(0, y, width, 1,
                        colorModel, pixels, 0, width);
            }
        } else {
            int nComps = decoder.getNumComponents();
            int nBits = decoder.getBitsPerComponent();
            byte[] buf = new byte[nComps];
            // Keeps the low nBits bits; nBits 4 gives 0xf.
            int mask = (1 << nBits) - 1;
            int buf2;
            RgbColor color = new RgbColor();

            for (y = 0; y < height; ++y) {
                // The bit buffer is reset per row, so every row starts on a byte boundary and
                // unused bits at the end of a row are skipped.
                buf2 = 0;
                bitsIn = 0;
                for (x = 0; x < width; ++x) {
                    for (col = 0; col < nComps; ++col) {
                        if (nBits == 8) {
                            buf[col] = (byte)stream.read();
                        } else {
                            if (bitsIn < nBits) {
                                // With nBits 4 and byte 0xAB, the first component is (0xAB >>> 4)
                                // & 0xf = 0xA leaving bitsIn 4, and the next is 0xAB & 0xf = 0xB
                                // without another read.
                                buf2 = (buf2 << 8) | (stream.read() & 0xff);
                                bitsIn += 8;
                            }
                            buf[col] = (byte)((buf2 >>> (bitsIn - nBits)) & mask);
                            bitsIn -= nBits;
                        }
                    }
                    decoder.decode(buf, color);
                    // Each component is scaled by 255, truncated and masked to 8 bits, with alpha
                    // fixed at 0xff; a red of 0.5 gives 127.
                    pixels[x] = 0xff000000 + (((int)(color.red() * 255.0) & 0xff) << 16)
                            + (((int)(color.green() * 255.0) & 0xff) << 8)
                            + ((int)(color.blue() * 255.0) & 0xff);
                }
                consumer.setPixels(0, y, width, 1,
                        colorModel, pixels, 0, width);
            }
        }

        // The stream is closed before imageComplete, once every row has been sent.
        stream.close();

        consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    /**
     * Resends are not supported and always throw.
     */
    public void requestTopDownLeftRightResend(ImageConsumer consumer) {
        throw new PdfRuntimeException(
                "tried to call AWTOutputImage.requestTopDownLeftRightResend()"
        );
    }
}
