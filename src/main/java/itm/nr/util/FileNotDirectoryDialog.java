/*
 * Shows a modal AWT dialog telling the user that the given name is a file, not a directory, with a
 * single OK button. The constructor builds, packs and shows it, and because the dialog is modal,
 * show() blocks there until the dialog is disposed by the OK button or by closing the window.
 */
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

public class FileNotDirectoryDialog extends Dialog {
	public FileNotDirectoryDialog(Frame parent, String name) {
		super(parent, true);
		setTitle("File Not Directory");
		setLayout(new BorderLayout());
		setFont(new Font("Dialog", Font.BOLD, 12));
		setBackground(Color.lightGray);
		Panel textPane = new Panel();
		add("Center", textPane);
		textPane.add(new Label(name + " is a file, not a directory.  Please choose again."));
		Panel buttonsPane = new Panel();
		add("South", buttonsPane);
		buttonsPane.add(new Button("OK"));
		pack();
		show();
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			dispose();
			return true;
		}
		return super.handleEvent(e);
	}

	/**
	 * Any button action disposes the dialog; other actions return false and stay unhandled here.
	 */
	public boolean action(Event evt, Object arg) {
		if (evt.target instanceof Button) {
			dispose();
			return true;
		}
		return false;
	}
}
