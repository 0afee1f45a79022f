/*
 * Modal AWT dialog that reports a directory that could not be created and asks for another choice.
 * The constructor builds a message panel and an OK button, then packs and shows the dialog. It
 * closes when the OK button is pressed or the window is closed.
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

public class FileCreationFailedDialog extends Dialog {

  public FileCreationFailedDialog(Frame parent, String dirName) {
    // Passing true makes the dialog modal, so show() at the end blocks the caller until dispose
    // runs.
    super(parent, true);

    setTitle("File Creation Failed");

    setLayout(new BorderLayout());

    setFont(new Font("Dialog", Font.BOLD, 12));
    setBackground(Color.lightGray);

    Container content = new Panel();
    add("Center", content);

    Label label = new Label(
	    "Cannot create directory " + dirName + ".  " +
	    "Perhaps the you do not have write permission or the disk is full." +
	    "  Please choose again.");
    content.add(label);

    content = new Panel();
    add("South", content);
    Button button = new Button("OK");
    content.add(button);

    pack();
    show();
  }

  public boolean handleEvent(Event event) {
    switch (event.id) {
      case Event.WINDOW_DESTROY:
	dispose();
	return true;
    }
    return super.handleEvent(event);
  }

  public boolean action(Event event, Object arg) {
    boolean result = false;

    if (event.target instanceof Button) {
      dispose();
      result = true;
    }

    return result;
  }
}
