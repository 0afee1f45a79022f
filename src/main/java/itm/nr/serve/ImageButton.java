/*
 * A Button that draws an image at offset (10,8) on a blue background. The first draw that succeeds
 * caches a copy of the image over a lighter fill, and later repaints draw that cached copy.
 */
package itm.nr.serve;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

class ImageButton extends Button {
    Image sourceImage;
    Image cachedImage;
    Graphics cacheGraphics;
    ImageButton(Image image){
	setBackground(new Color(0,100,204));
	sourceImage = image;
	prepareImage(sourceImage, this);
    }
    
    public void paint(Graphics g){
	update(g);
    }
    
    public void update(Graphics g){
	if (cachedImage == null) {
	    // drawImage returns true only once the image is fully loaded, so the cache is built a
	    // single time, after loading ends.
	    if (g.drawImage(sourceImage, 10, 8, this))
		if (cachedImage == null) {
		    int width = sourceImage.getWidth(this);
		    int height = sourceImage.getHeight(this);
		    cachedImage = createImage(width, height);
		    cacheGraphics = cachedImage.getGraphics();
		    cacheGraphics.setColor(new Color(102,153,204));
		    cacheGraphics.fillRect(0, 0, width, height);
		    cacheGraphics.drawImage(sourceImage, 0, 0, this);
		}
	}
	else
	    g.drawImage(cachedImage, 10, 8, this);
    }
}
