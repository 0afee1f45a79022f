import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.ScrollPane;
import java.io.File;

// This frame shows an image in a scrolling view. The image is
// chosen in an ImageListDialog from the image files in the
// current directory.

public class ScrollingImage extends Frame {
    ImageListDialog dialog;
    Image image;
    ScrollPane pane = new ScrollPane();
    Canvas canvas = new Canvas() {
        public void paint(Graphics g) {
            if (image != null)
                g.drawImage(image,0,0,this);
        }
    };

    ScrollingImage() {
        super("Scrolling Image");
        pane.add(canvas);
        add("Center",pane);
        setSize(300,300);
    }

    // Called by the dialog once a file is chosen.
    void processImage() {
        image = getToolkit().getImage(new File(
                System.getProperty("user.dir"),dialog.getName()).getPath());
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image,0);
        try {
            tracker.waitForID(0);
        }
        catch (InterruptedException e) {
        }
        setTitle(dialog.getName());
        canvas.setPreferredSize(new Dimension(
                image.getWidth(this),image.getHeight(this)));
        pane.validate();
        canvas.repaint();
    }

    public boolean handleEvent(Event e) {
        if (e.id == Event.WINDOW_DESTROY) {
            dispose();
            System.exit(0);
        }
        return super.handleEvent(e);
    }

    public static void main(String args[]) {
        ScrollingImage frame = new ScrollingImage();
        frame.show();
        frame.dialog = new ImageListDialog(frame);
        frame.dialog.show();
    }
}
