/*
 * Stores a color as red, green and blue from 0 to 1, black until set; the gray and CMYK setters
 * convert into those three, and clone copies them.
 */
package itm.nr.pdf;

// a color as red, green and blue values from 0 to 1; black at first
class RgbColor implements Cloneable {
    private double r, g, b;

    double red() { return r; }

    double green() { return g; }

    double blue() { return b; }

    void setGray(double gray) {
        r = g = b = gray;
    }

    void setRGB(double red, double green, double blue) {
        r = red;
        g = green;
        b = blue;
    }

    /**
     * Each ink plus black is capped at 1, so c 0.3 with k 0.9 gives red 1 - 1 = 0.
     */
    void setCMYK(double c, double m, double y, double k) {
        r = 1 - Math.min(1, c + k);
        g = 1 - Math.min(1, m + k);
        b = 1 - Math.min(1, y + k);
    }

    public Object clone() {
        RgbColor that = new RgbColor();
        that.setRGB(r, g, b);
        return that;
    }
}
