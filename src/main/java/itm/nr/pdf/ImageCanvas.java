package itm.nr.pdf;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

class ImageCanvas extends Canvas {
	private Image image;

	/**
	 * Create an initially empty image canvas.
	 */
	ImageCanvas() {
		super();
		setBackground(Color.white);
	}

	/**
	 * Draws without clearing first, unlike the default update, so the canvas is not blanked before
	 * each repaint.
	 */
	public void update(Graphics g) {
		if (image != null) {
			Rectangle clip;
			// Only the clip rectangle is copied, at the same coordinates in source and
			// destination.
			if ((clip = g.getClipBounds()) != null)
				g.drawImage(image, clip.x, clip.y, clip.x + clip.width, clip.y
						+ clip.height, clip.x, clip.y, clip.x + clip.width,
						clip.y + clip.height, null);
			else
				g.drawImage(image, 0, 0, null);
		}
	}

	public void paint(Graphics g) {
		if (image != null) {
			Rectangle clip;
			if ((clip = g.getClipBounds()) != null)
				g.drawImage(image, clip.x, clip.y, clip.x + clip.width, clip.y
						+ clip.height, clip.x, clip.y, clip.x + clip.width,
						clip.y + clip.height, null);
			else
				g.drawImage(image, 0, 0, null);
		}
	}

	/**
	 * Force an immediate paint operation.
	 */
	public void repaintNow() {
		Graphics g = getGraphics();
		try {
			paint(g);
		} finally {
			if (g != null)
				g.dispose();
		}
	}

	/**
	 * Allocate a new image buffer of size (width x height), and return a
	 * graphics context for that image.
	 */

	Graphics createBuffer(int width, int height) {
		// Needs a parent. This replaces any earlier buffer, and drawing on the returned context
		// shows only on the next paint.
		setSize(width, height);
		image = createImage(width, height);
		invalidate();
		getParent().validate();
		return image.getGraphics();
	}
}
