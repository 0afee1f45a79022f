/*
 * Loads one picture from the applet's document base, makes a gray copy, passes both the original
 * and the gray copy through TransparentImageFilter, then paints all four images in a two-by-two
 * grid. The filtered images come from FilteredImageSource, so paint passes this as observer and is
 * asked to repaint as pixels arrive.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;

public class DrawingImages extends Applet {
    Image image;
    Image grayImage;
    Image transparentGrayImage;
    Image transparentImage;

    public void init() {
        image = getImage(getDocumentBase(),"rosey.jpg");

        GrayImageFilter grayFilter = new GrayImageFilter();
        grayImage = createImage(
                new FilteredImageSource(image.getSource(),grayFilter));

        TransparentImageFilter transparentFilter = 
                new TransparentImageFilter(0.5f);
        // The two filters are chained here: the gray image's source feeds the transparency filter.
        transparentGrayImage = createImage(
            new FilteredImageSource(
                grayImage.getSource(),transparentFilter));
        transparentImage = createImage(
            new FilteredImageSource(image.getSource(),transparentFilter));
    }

    public void paint(Graphics g) {
        g.drawImage(image,10,10,this);
        g.drawImage(grayImage,270,10,this);
        // The red color is drawn beneath any transparent pixels of these filtered images.
        g.drawImage(transparentGrayImage,10,110,Color.red,this);
        g.drawImage(transparentImage,270,110,Color.red,this);
    }
}
