/*
 * A bare AWT component that flips a selected flag and counts mouse presses, reporting each press
 * to its item listeners. Listeners are chained through AWTEventMulticaster, and the current count
 * is what getSelectedObjects hands back to them.
 */
import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

class ItemEventComponent extends Component implements ItemSelectable {
    boolean selected;
    int count;
    ItemListener itemListener;
    ItemEventComponent() {
        // Enabling mouse events makes presses reach processEvent even though no MouseListener is
        // ever added.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }
    public Object[] getSelectedObjects() {
        Object[] objects = new Object[1];
        objects[0] = new Integer(count);
        return objects;
    }
    public void addItemListener(ItemListener itemListener) {
        this.itemListener = 
            AWTEventMulticaster.add(this.itemListener,itemListener);
    }
    public void removeItemListener(ItemListener itemListener) {
        this.itemListener = 
            AWTEventMulticaster.remove(this.itemListener,itemListener);
    }
    public void processEvent(AWTEvent e) {
        // While no listener is registered, presses are ignored entirely, so neither selected nor
        // count changes.
        if ((e.getID() == MouseEvent.MOUSE_PRESSED) && 
                (itemListener != null)) {
            selected = !selected;
            count++;
            itemListener.itemStateChanged(
                new ItemEvent(this,
                              ItemEvent.ITEM_STATE_CHANGED,
                              getSelectedObjects(),
                              (selected == true) 
                                 ? ItemEvent.SELECTED 
                                 : ItemEvent.DESELECTED ));    
        }
    }
}
