package itm.nr.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

/**
 * This dialog appears if the path specified
 * in the destination directory panel is NOT a directory.
 */

public class NotDirectoryDialog extends Dialog {

  /**
   * The constructor shows a modal dialog window.
   */
  public NotDirectoryDialog(Frame f, String pathname) {
    // The dialog is modal, so show() blocks. The constructor returns only after the dialog is
    // dismissed.
    super(f, true);
    setTitle("File Not Directory");

    setLayout(new BorderLayout());
    setFont(new Font("Dialog", Font.BOLD, 12));
    setBackground(Color.lightGray);

    Panel p1 = new Panel();
    add("Center", p1);
    p1.add(new Label(pathname + " is a file, not a directory.  Please choose again."));

    Panel p2 = new Panel();
    add("South", p2);
    p2.add(new Button("OK"));

    pack();
    show();
    }

  /**
   * Closes the dialog when the window is closed.
   */
	public boolean handleEvent(Event evt) {
    switch (evt.id) {
    // The window close box disposes the dialog. All other events get default handling.
    case Event.WINDOW_DESTROY:
	    dispose();
      return true;
    }
    return super.handleEvent(evt);
  }

  /**
   * Closes the dialog when the button is pressed.
   */
	public boolean action(Event evt, Object arg) {
    // OK is the only button, so any button action closes the dialog.
    if (evt.target instanceof Button) {
	    dispose();
	    return true;
      }
    return false;
    }

  }
