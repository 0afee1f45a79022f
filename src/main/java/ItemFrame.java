/*
 * Opens a 200 by 200 frame filled by an ItemEventComponent, registers itself as that component's
 * listener, and prints the press count on each item event. main also prints whichever component
 * sits at point 50,50.
 */
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ItemFrame extends Frame implements ItemListener {
    ItemFrame() {
        super("Listening In");
        ItemEventComponent component = new ItemEventComponent();
        add(component,"Center");
        component.addItemListener(this);
        component.setBackground(SystemColor.control);
        setSize(200,200);
    }
    public void itemStateChanged(ItemEvent itemEvent) {
        Integer count= (Integer)
            (itemEvent.getItemSelectable().getSelectedObjects()[0]);
        System.out.println(count);
    }
    public static void main(String args[]) {
        ItemFrame itemFrame = new ItemFrame();
        itemFrame.show();
        System.out.println(
            itemFrame.getComponentAt(50,50));
    }
}
