/*
 * Shows a modal dialog telling the user that a directory could not be created, naming the path in
 * its message, with an OK button that closes it.
 */
package itm.nr.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

/**
 * Used to report to the user that a directory could not be created.
 */
public class CreateFailedDialog extends Dialog {

    public CreateFailedDialog(final Frame frame, final String file) {

        // Passing true makes the dialog modal, so the show() call at the end of this constructor
        // blocks until the dialog is disposed.
        super(frame, true);
        setTitle("File Creation Failed");
        setLayout(new BorderLayout());
        setFont(new Font("Dialog", Font.BOLD, 12));

        setBackground(Color.lightGray);

        Container c = new Panel();
        add("Center", c);
        Label label = new Label("Cannot create directory " + file
                + ".  Perhaps the you do not have write permission or"
                + " the disk is full.  Please choose again.");
        c.add(label);

        c = new Panel();
        add("South", c);
        final Button b = new Button("OK");
        c.add(b);

        pack();
        show();
    }

    /**
     * Closing the window from its frame disposes the dialog; all other events get the default
     * handling.
     */
    public boolean handleEvent(final Event ev) {
        if (ev.id == Event.WINDOW_DESTROY) {
            dispose();
            return true;
        }

        return super.handleEvent(ev);
    }

    /**
     * A click on any button disposes the dialog, and OK is the only button added.
     */
    public boolean action(final Event ev, final Object arg) {
        if (ev.target instanceof Button) {
            dispose();
            return true;
        }

        return false;
    }

}
