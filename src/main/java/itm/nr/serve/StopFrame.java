/*
 * Small window with an image button that stops the server. The constructor loads stop.gif from the
 * configured temp HTML directory, adds it as an ImageButton and starts a thread whose run sizes
 * the window to 120 by 90 and shows it; when the button fires, action disposes the window and
 * calls NRServer.shutdown.
 */
package itm.nr.serve;

import itm.nr.util.Config;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;

/**
 * Window showing stop.gif. Clicking the ImageButton closes it and shuts the server down.
 */
public class StopFrame extends Frame implements Runnable
{

public StopFrame(String name) 
{
    super(name);
    setLayout(new BorderLayout(100,100));

    setResizable(false); 
    setFont( new Font("Dialog", Font.BOLD, 16) );

    try {

        String file = Config.getTempHtmlDir()+File.separator+"stop.gif";
        Image image = getToolkit().getImage(file);
        this.add(new ImageButton(image));

        Thread t = new Thread(this);
        t.start();

    } catch( Exception et) {
        et.printStackTrace();
    }

}

public void run()
{
    resize(120, 90);
    show();
}

public boolean action(Event e, Object arg) 
{

    if (e.target instanceof ImageButton ) {

        dispose();

        NRServer.shutdown();
        return true;
    }
    else {
        // Other actions are passed on to the standard event handling.
        return super.handleEvent(e);
    }

}

}
