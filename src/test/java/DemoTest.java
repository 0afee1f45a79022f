/*
 * Checks two demos by what they show. The DrawingImages applet is started from its page and its
 * images are read back one pixel at a time. The ScrollingImage frame is driven by an action event
 * on its file dialog, and the test checks which image it loads and what title it sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.search.TestDatabase;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.File;
import org.junit.Test;

public class DemoTest {

    /**
     * Grabs the single ARGB pixel at (5, 5) and fails if grabbing does not finish within 5
     * seconds.
     */
    int pixel(Image image) throws InterruptedException {
        int[] pixel = new int[1];
        PixelGrabber grabber = new PixelGrabber(image, 5, 5, 1, 1, pixel, 0, 1);
        assertTrue(grabber.grabPixels(5000));
        return pixel[0];
    }

    @Test
    public void drawingImagesFromItsPageFiltersThePlaceholder() throws Exception {
        Frame frame = TestDatabase.startApplet("demo/DrawingImages.html", DrawingImages.class);
        DrawingImages applet = (DrawingImages) frame.getComponent(0);
        frame.dispose();
        int plain = pixel(applet.image);
        assertEquals(0xFF, plain >>> 24);
        // The top byte is alpha, so the transparent copy must keep the plain image's color and
        // carry alpha 0x7F.
        assertEquals(0x7F, pixel(applet.transparentImage) >>> 24);
        assertEquals(plain & 0xFFFFFF, pixel(applet.transparentImage) & 0xFFFFFF);
        assertEquals(0x7F, pixel(applet.transparentGrayImage) >>> 24);
    }

    @Test
    public void scrollingImageShowsTheFileChosenInTheDialog() throws Exception {
        String dir = System.getProperty("user.dir");
        // user.dir points at the demo folder while the frame and dialog are built, and the finally
        // block restores it so later tests see the old value.
        System.setProperty("user.dir", new File("demo").getAbsolutePath());
        ScrollingImage frame = new ScrollingImage();
        try {
            frame.dialog = new ImageListDialog(frame);
            frame.dialog.action(new Event(frame.dialog, Event.ACTION_EVENT, "rosey.jpg"), "rosey.jpg");
            assertEquals(240, frame.image.getWidth(null));
            assertEquals("rosey.jpg", frame.getTitle());
        }
        finally {
            System.setProperty("user.dir", dir);
            frame.dispose();
        }
    }
}
