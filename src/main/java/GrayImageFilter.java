/*
 * Turns each pixel gray by setting red, green and blue to their average, with full opacity.
 */
import java.awt.image.RGBImageFilter;

public class GrayImageFilter extends RGBImageFilter {
    public GrayImageFilter() {
        canFilterIndexColorModel = true;
    }

    /**
     * Example: 0x80FF0000 gives avg (255+0+0)/3 = 85 and returns 0xFF555555, so the input alpha is
     * dropped.
     */
    public int filterRGB(int x,int y,int rgb) {
        int avg = 
            (((rgb & 0x00FF0000) >> 16) +
             ((rgb & 0x0000FF00) >> 8 ) +
             ((rgb & 0x000000FF))) / 3;
        return (0xFF000000 | (avg << 16) | (avg << 8) | avg);
    }
}
