package itm.nr.pdf;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

// Turns an image for a rotated or mirrored page: swapped turns it a quarter counter-clockwise
// (the first row becomes the left column, the first column the bottom row), then flipX and flipY
// mirror the result. The pixels are collected and sent on when the image is complete.
class OrientationFilter extends ImageFilter {
    private boolean swapped, flipX, flipY;
    private int width, height;
    private int[] pixels;

    OrientationFilter(boolean swapped, boolean flipX, boolean flipY) {
        this.swapped = swapped;
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public void setDimensions(int w, int h) {
        width = w;
        height = h;
        pixels = new int[w * h];
        if (swapped) {
            consumer.setDimensions(h, w);
        } else {
            consumer.setDimensions(w, h);
        }
    }

    public void setColorModel(ColorModel model) {
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setHints(int hints) {
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] p, int off,
                          int scan) {
        for (int j = 0; j < h; ++j) {
            for (int i = 0; i < w; ++i) {
                pixels[(y + j) * width + x + i] = model.getRGB(p[off + j * scan + i] & 0xff);
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] p, int off,
                          int scan) {
        for (int j = 0; j < h; ++j) {
            for (int i = 0; i < w; ++i) {
                pixels[(y + j) * width + x + i] = model.getRGB(p[off + j * scan + i]);
            }
        }
    }

    public void imageComplete(int status) {
        if (status != IMAGEERROR && status != IMAGEABORTED) {
            int w = swapped ? height : width;
            int h = swapped ? width : height;
            int[] out = new int[w * h];
            for (int y = 0; y < h; ++y) {
                for (int x = 0; x < w; ++x) {
                    int sx = flipX ? w - 1 - x : x;
                    int sy = flipY ? h - 1 - y : y;
                    out[y * w + x] = swapped ? pixels[sx * width + h - 1 - sy]
                            : pixels[sy * width + sx];
                }
            }
            consumer.setPixels(0, 0, w, h, ColorModel.getRGBdefault(), out, 0, w);
        }
        consumer.imageComplete(status);
    }
}
