import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.io.File;

// This dialog presents a list of image files
// in the current directory. When one is selected
// then the image is processed in ScrollingImage.

class ImageListDialog extends Dialog {
    private String name;

    ImageListDialog(Frame frame) {
        // Modal: input to the owner frame is blocked while the list is open.
        super(frame,"Image List",true);
        for (int i = 0;i < entries.length; i++ ) {
            list.addItem(entries[i]);
        }
        add("Center",list);
        pack();
    }
    /**
     * Field initializers run before the constructor body, so entries and list are filled before
     * the loop uses them.
     */
    private String entries[] = (new File(
            System.getProperty("user.dir"))
            ).list(new ImageFileFilter());

    private List list = new List(10,false);
    public String getName() {
        return name;
    }
    public boolean action(Event e, Object arg) {
        // The parent must be a ScrollingImage or the cast throws; name is set before processImage
        // is called.
        name = (String)e.arg;
        ((ScrollingImage)getParent()).processImage();
        dispose();
        return true;
    }
   

}
