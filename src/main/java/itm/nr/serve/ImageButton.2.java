package itm.nr.serve;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 *
 * This class is used to put an image in a button
 *
 */

class ImageButton extends Button {

	Image source;
	Image offScr;
	Graphics gc;
	

	ImageButton(Image image)  {

	    setBackground(new Color(0,100,204));
		source = image;

		prepareImage(image,this);

	} 

	/**
	 * All painting goes through update(), so the offscreen copy is used once it exists.
	 */
	public void paint(Graphics graphics) {

		update(graphics);
	}


	public void update(Graphics graphics)  {

		// Until the image is fully loaded, the source is drawn directly. Only then is an opaque
		// copy with a light blue background built and reused by later paints.
		if (offScr == null)				//first paint
		{
			if (graphics.drawImage(source, 10, 8, this)) //return only true if drawImage successful
	        {
				if (offScr == null)
				{

					int x = source.getWidth(this); //give back imagewidth 

					int y = source.getHeight(this);//give back imageheight

					offScr = createImage(x,y); //create new blank Image in Graphic context

					gc = offScr.getGraphics();

					gc.setColor(new Color(102,153,204));


					gc.fillRect(0,0,x,y);  //fill up with a light blue

					gc.drawImage(source,0,0,this); //put source image on top

				}
			}
		}
		else
			graphics.drawImage(offScr, 10, 8, this); 

	}
}
