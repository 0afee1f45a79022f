/*
 * Shows a modal AWT dialog saying a directory path could not be written, and closes it on OK or on
 * the window's close box.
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

public class UnableToWriteDialog 
	extends Dialog 
{
	public UnableToWriteDialog(Frame parent, String path)
	{
		// Passing true makes the dialog modal, so show() below blocks the caller until dispose()
		// runs.
		super(parent, true);

		setTitle("Unable To Write To Directory");

		setLayout(new BorderLayout());

		setFont(new Font("Dialog", Font.BOLD, 12));

		setBackground(Color.lightGray);

		Container centerPanel = new Panel();
		add("Center", centerPanel);
		centerPanel.add(new Label("Cannot write to directory " + path + ".  Perhaps you do not have write permission or the disk is full.  Please choose again."));

		Container okPanel = new Panel();
		add("South", okPanel);
		okPanel.add(new Button("OK"));

		pack();

		show();
	}


	public boolean handleEvent(Event event)
	{
		if (event.id == Event.WINDOW_DESTROY)
		{
			dispose();
			return true;
		}
		return super.handleEvent(event);
	}

	public boolean action(Event event, Object object)
	{
		// Any button press closes the dialog; OK is the only button added.
		if (event.target instanceof Button)
		{
			dispose();
			return true;
		}
		return false;
	}
}
