import java.awt.image.RGBImageFilter;

// Scales the alpha of each pixel by the given level, so 0.5f makes an
// image half transparent.

public class TransparentImageFilter extends RGBImageFilter {
    float level;

    public TransparentImageFilter(float level) {
        this.level = level;
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x,int y,int rgb) {
        int alpha = (int)(((rgb >> 24) & 0xFF) * level);
        return ((alpha << 24) | (rgb & 0x00FFFFFF));
    }
}
