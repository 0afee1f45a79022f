/*
 * Shows a small, non-resizable window holding a $2 component built from stop.gif in the directory
 * that $270.$1012() returns. A separate thread sizes the window to 120 by 90 and shows it. An
 * action from the $2 component disposes the window and calls NRServer.shutdown().
 */
package itm.nr.serve;

import itm.nr.util.$270;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;

public class StopFrame extends Frame implements  Runnable {   

	public StopFrame (String text) 
	{
		super (text);
       	this.setLayout (new BorderLayout( 100, 100) );
		this.setResizable(false);
		this.setFont(new Font("Dialog", Font.BOLD,16));
		try {
			String image =$270.$1012() + File.separator+"stop.gif";
	    	Image m = getToolkit().getImage(image);
			add(new $2(m));
			new Thread (this).start ();
		}
		catch (Exception ex) {
			ex.printStackTrace ();
		}	 	
	}

	public void run() {
		this.resize(120,90);
		this.show();
	}

	public boolean action (Event evt, Object arg) {
		if (evt.target instanceof $2)  {
			dispose();
			NRServer.shutdown();
			return(true);
		}
		else
			return (super.handleEvent (evt));
	}
}
