/*
 * Builds a 200 by 200 pattern of six vertical color bands twice, once as packed RGB ints and once
 * as palette indices into an IndexColorModel, and paints the two results side by side.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

// This Applet illustrates the use of MemoryImageSource.

public class MemoryImage extends Applet{
    Image rgbImage;
    Image indexedImage;
    int width = 200;int height = 200;
    public void init() {
        int pixels[] = new int[width * height];
        byte indexedPixels[] = new byte[width * height];
        int pixel = 0;

        Color colors[] = {Color.red,Color.orange,
                          Color.yellow,Color.green,
                          Color.blue,Color.magenta};

        // Integer division gives 200 / 6 = 33 columns per band, so bands start at x = 0, 33, 66,
        // 99, 132 and 165, and magenta takes the remaining 35 columns, 165 to 199.
        int bandWidth = width / colors.length;
        byte reds[] = new byte[colors.length];
        byte greens[] = new byte[colors.length];
        byte blues[] = new byte[colors.length];
        int color;

        // Components above 127 become negative bytes, but IndexColorModel reads the palette bytes
        // as unsigned 0 to 255.
        for (int i = 0;i < colors.length;i++) {
            reds[i] = (byte)(colors[i].getRed());
            greens[i] = (byte)(colors[i].getGreen());
            blues[i] = (byte)(colors[i].getBlue());
        }

        byte offset;

        for (int y = 0;y < height;y++) {
            for (int x = 0;x < width;x++) {

                // Each branch's offset must equal that color's position in colors, because the
                // indexed image looks colors up by this index.
                if (x < bandWidth) {
                    color = Color.red.getRGB();
                    offset =  (byte)0;
                }
                else if (x < bandWidth * 2) {
                    color = Color.orange.getRGB();
                    offset =  (byte)1;
                }
                else if (x < bandWidth * 3) {
                    color = Color.yellow.getRGB();
                    offset =  (byte)2;
                }
                else if (x < bandWidth * 4) {
                    color = Color.green.getRGB();
                    offset =  (byte)3;
                }
                else if (x < bandWidth * 5) {
                    color = Color.blue.getRGB();
                    offset =  (byte)4;
                }
                else {
                    color = Color.magenta.getRGB();
                    offset =  (byte)5;
                }
                // pixel advances row by row, so it equals y * width + x, matching the scansize of
                // width given to both sources.
                pixels[pixel] = color;
                indexedPixels[pixel++] = offset;
            }
        }

        rgbImage = createImage(
            new MemoryImageSource(width,height,pixels,0,width));
        indexedImage = createImage(
            new MemoryImageSource(width,height,
                                  new IndexColorModel(8,colors.length,
                                                      reds,greens,blues),
                                  indexedPixels,0,width));
    }
    public void paint(Graphics g) {
        g.drawImage(rgbImage,0,0,this);
        g.drawImage(indexedImage,width + 5,0,this);
    }
}
