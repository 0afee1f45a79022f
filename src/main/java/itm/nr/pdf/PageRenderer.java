/*
 * Renders PDF pages onto an AWT canvas buffer: setState opens a page and sets up two Graphics that
 * share one clip but carry the stroke and fill colors, and the drawing methods map user-space
 * points to device pixels through the GraphicsState. Paths become integer polygons, with Bézier
 * curves flattened by repeated halving. Text is drawn one glyph at a time, and glyphs outside
 * Latin-1 are swapped for plain characters. Images are streamed through orientation and scaling
 * filters, and the call blocks until AWT reports the image complete. saveState and restoreState
 * keep a linked stack of Graphics copies, so each restore must follow a matching save.
 */
package itm.nr.pdf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

class PageRenderer extends BaseRenderer implements ImageObserver {
  private static final int MAX_DEPTH = 6;

  /**
   * Canvas that supplies the page buffer, the background color, images and repaints.
   */
  private ImageCanvas canvas;
  /**
   * Graphics used for outlines, debug quads and stroked text modes; setState points it at the page
   * buffer.
   */
  private Graphics strokeGraphics;
  /**
   * Copy of strokeGraphics with its own color, used for fills, images and filled text.
   */
  private Graphics fillGraphics;
  /**
   * Font for glyph drawing; while it is null, drawGlyph draws nothing.
   */
  private CachedFont font;
  /**
   * Top of a linked stack of saved Graphics pairs and fonts, pushed by saveState and popped by
   * restoreState.
   */
  private SavedGraphics stateStack;
  /**
   * Set by drawImage or imageUpdate once the current image is complete; waitForImage polls it
   * under the object lock.
   */
  private boolean imageReady;

  PageRenderer(ImageCanvas canvas) {
    this.canvas = canvas;
  }

  boolean isFillEnabled() {
    return true;
  }

  boolean isStrokeEnabled() {
    return true;
  }

  /**
   * Gets a buffer of the page size, paints the canvas-size area with the background, then gives
   * both Graphics their initial colors. The saved-state stack and the font are cleared, so state
   * saved before this call is not restored afterwards.
   */
  void setState(int pageNumber, GraphicsState ctx) {
    Graphics pageGraphics = canvas.createBuffer(ctx.getWidth(), ctx.getHeight());
    pageGraphics.setColor(canvas.getBackground());
    pageGraphics.fillRect(0, 0, canvas.getSize().width, canvas.getSize().height);
    canvas.repaintNow();
    strokeGraphics = pageGraphics;
    RgbColor strokeColor = ctx.getStrokeColor();
    strokeGraphics.setColor(new Color((float)strokeColor.red(),
                                      (float)strokeColor.green(),
                                      (float)strokeColor.blue()));
    // create() copies the clip and the current stroke color, and the next lines replace the copied
    // color with the fill color.
    fillGraphics = strokeGraphics.create();
    RgbColor fillColor = ctx.getFillColor();
    fillGraphics.setColor(new Color((float)fillColor.red(),
                                      (float)fillColor.green(),
                                      (float)fillColor.blue()));
    font = null;
    stateStack = null;
  }

  void reset() {
  }

  void endPage() {
    canvas.repaintNow();
  }

  /**
   * Maps the four corners of the user-space box from min to max to device space and outlines them.
   * It leaves the stroke color set to blue until setStrokeColor runs again.
   */
  void drawDebugQuad(Point min, Point max, double rotation) {
    int xs[] = new int[4];
    int ys[] = new int[4];
    IntPoint dp = toDevice(min);
    xs[0] = dp.x;
    ys[0] = dp.y;
    dp = toDevice(new Point(max.x, min.y));
    xs[1] = dp.x;
    ys[1] = dp.y;
    dp = toDevice(max);
    xs[2] = dp.x;
    ys[2] = dp.y;
    dp = toDevice(new Point(min.x, max.y));
    xs[3] = dp.x;
    ys[3] = dp.y;
    strokeGraphics.setColor(Color.blue);
    strokeGraphics.drawPolygon(xs, ys, 4);
  }

  /**
   * Pushes the current Graphics pair and font, then works on fresh copies. A later clip or color
   * change then touches only the copies, and restoreState can return to the saved objects.
   */
  void saveState(GraphicsState ctx) {
    SavedGraphics state = new SavedGraphics();
    state.stroke = strokeGraphics;
    state.fill = fillGraphics;
    state.font = font;
    state.next = stateStack;
    stateStack = state;
    strokeGraphics = strokeGraphics.create();
    fillGraphics = fillGraphics.create();
  }

  /**
   * With an empty stack a restore does nothing. Otherwise it disposes the working copies and
   * brings back the saved pair and font.
   */
  void restoreState(GraphicsState ctx) {
    if (stateStack == null) {
      // nothing to restore
    } else {
      strokeGraphics.dispose();
      fillGraphics.dispose();
      strokeGraphics = stateStack.stroke;
      fillGraphics = stateStack.fill;
      font = stateStack.font;
      stateStack = stateStack.next;
    }
  }

  void initState(GraphicsState ctx) {
    setLineWidth(ctx);
    setLineCap(ctx);
    setLineJoin(ctx);
    setMiterLimit(ctx);
    setDash(ctx);
    setFlatness(ctx);
    setFillColor(ctx);
    setStrokeColor(ctx);
    applyFont(ctx);
  }

  /**
   * The device transform is never given to the Graphics. Each point is mapped through
   * ctx.userToDevice, so only the width and flatness setters are rerun here, and both do nothing.
   */
  void concatMatrix(GraphicsState ctx, double a, double b, double c, double d,
		    double e, double f) {
    setLineWidth(ctx);
    setFlatness(ctx);
  }

  void setLineWidth(GraphicsState ctx) {
    // ignored
  }
  
  void setLineJoin(GraphicsState ctx) {
    // ignored
  }

  void setMiterLimit(GraphicsState ctx) {
    // ignored
  }

  void setDash(GraphicsState ctx) {
    // ignored
  }

  void setFlatness(GraphicsState ctx) {
    // ignored
  }

  void setFillColor(GraphicsState ctx) {
    RgbColor c = ctx.getFillColor();
    fillGraphics.setColor(new Color((float)c.red(), (float)c.green(),
				    (float)c.blue()));
  }

  void setStrokeColor(GraphicsState ctx) {
    RgbColor c = ctx.getStrokeColor();
    strokeGraphics.setColor(new Color((float)c.red(), (float)c.green(),
                                      (float)c.blue()));
  }

  /**
   * Text is given a horizontal scale by multiplying the matrix entries that act on x by the
   * horizontal scale factor. If CachedFont.get returns null, the font field becomes null and the
   * Graphics keep their old font.
   */
  void applyFont(GraphicsState ctx) {
    PdfFont pdfFont = ctx.getFont();
    if (pdfFont == null) {
      font = null;
      return;
    }
    Matrix mtx = ctx.getTextRenderingTransform();
    double scale = ctx.getHorizScale();
    font = CachedFont.get(pdfFont, mtx.m00 * scale, mtx.m01, mtx.m10 * scale,
		      mtx.m11);
    if (font != null) {
      strokeGraphics.setFont(font.font());
      fillGraphics.setFont(font.font());
    }
  }

  /**
   * Draws each subpath as an open polyline. With filled false the polygons are not closed or
   * merged, so a closed outline needs the path itself to return to its start.
   */
  void stroke(GraphicsState ctx) {
    IntPointList[] polys = toPolygons(ctx, false);
    IntPointList poly;
    for (int i = 0; i < polys.length; ++i) {
      poly = polys[i];
      if (poly == null) {
	break;
      }
      strokeGraphics.drawPolyline(poly.xs, poly.ys, poly.size);
    }
  }

  /**
   * Nonzero filling goes through the even-odd path, so both fill rules give the same pixels here.
   */
  void fill(GraphicsState ctx) {
    eoFill(ctx);
  }

  void eoFill(GraphicsState ctx) {
    IntPointList[] polys = toPolygons(ctx, true);
    IntPointList poly;
    for (int i = 0; i < polys.length; ++i) {
      poly = polys[i];
      if (poly == null) {
	break;
      }
      fillGraphics.fillPolygon(poly.xs, poly.ys, poly.size);

      // with a single subpath, draw its outline as well
      if (ctx.getPath().getSubpathCount() == 1) {
	fillGraphics.drawPolyline(poly.xs, poly.ys, poly.size);
      }
    }
  }

  /**
   * Turns each subpath into a device polygon. When filled, it also closes each polygon and folds
   * together subpaths whose bounding boxes overlap, nulling the entries that were absorbed.
   */
  private IntPointList[] toPolygons(GraphicsState ctx, boolean filled) {
    Path path = ctx.getPath();
    int subpathCount = path.getSubpathCount();
    IntPointList[] polys = new IntPointList[subpathCount];
    Rectangle[] rects;
    IntPointList poly, polyN;
    boolean merged;

    if (filled) {
      rects = new Rectangle[subpathCount];
    } else {
      rects = null;
    }

    for (int i = 0; i < subpathCount; ++i) {
      polys[i] = poly = toPolygon(ctx, path.getSubpath(i), filled);

      // compute the subpath's bounding rect
      if (filled) {
	// The box starts at the first vertex with zero size. A later vertex left of or above the
	// corner moves the corner, and one past the current width or height widens it.
	rects[i] = new Rectangle(poly.xs[0], poly.ys[0], 0, 0);
	for (int j = 1; j < poly.size; ++j) {
	  if (poly.xs[j] < rects[i].x) {
	    rects[i].x = poly.xs[j];
	  } else if (poly.xs[j] - rects[i].x > rects[i].width) {
	    rects[i].width = poly.xs[j] - rects[i].x;
	  }
	  if (poly.ys[j] < rects[i].y) {
	    rects[i].y = poly.ys[j];
	  } else if (poly.ys[j] - rects[i].y > rects[i].height) {
	    rects[i].height = poly.ys[j] - rects[i].y;
	  }
	}
      }

      // close the polygon if necessary
      if (filled &&
	  (poly.xs[poly.size - 1] != poly.xs[0] ||
	   poly.ys[poly.size - 1] != poly.ys[0])) {
	// Repeats the first vertex at the end so the merge step below can append another ring and
	// still return to this ring's start.
	poly.add(poly.xs[0], poly.ys[0]);
      }
    }

    // join polygons whose bounding rects overlap
    if (filled && subpathCount > 1) {
      for (int i = 0; i < subpathCount; ++i) {
	poly = polys[i];
	merged = false;
	for (int j = i+1; j < subpathCount; ++j) {
	  polyN = polys[j];
	  if (polyN == null) {
	    continue;
	  }
	  // Appends the overlapping ring and then this ring's first vertex, so the combined polygon
	  // jumps back to a shared point. Under even-odd filling the inner ring then cuts a hole.
	  if (rects[j].intersects(rects[i])) {
	    merged = true;
	    poly.addAll(polyN);
	    poly.add(poly.xs[0], poly.ys[0]);
	    polys[j] = null;
	    rects[i] = rects[i].union(rects[j]);
	    break;
	  }
	}
	if (merged) {
	  // Runs index i again with the enlarged union box, so subpaths that overlap only the union
	  // are also picked up.
	  --i;
	}
      }
    }

    return polys;
  }

  // convert a subpath to a polygon in device space
  private IntPointList toPolygon(GraphicsState ctx, PathSegments seg, boolean filled) {
    IntPointList poly = new IntPointList();
    int n = seg.getSegmentCount();
    Point pt0, pt1, pt2, pt3;
    // A curve at index k starts at point k-1, which is already in the polygon, and uses points k,
    // k+1 and k+2. The step of three assumes those points exist.
    for (int k = 0; k < n; ) {
      if (k >= 1 && seg.isCurveAt(k)) {
	pt0 = ctx.userToDevice(seg.getPoint(k - 1));
	pt1 = ctx.userToDevice(seg.getPoint(k));
	pt2 = ctx.userToDevice(seg.getPoint(k + 1));
	pt3 = ctx.userToDevice(seg.getPoint(k + 2));
	addBezier(poly, ctx.getFlatness(),
		  pt0.x, pt0.y, pt1.x, pt1.y, pt2.x, pt2.y, pt3.x, pt3.y);
	k += 3;
      } else {
	pt0 = ctx.userToDevice(seg.getPoint(k));
	// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
	poly.add((int)(pt0.x + 0.5), (int)(pt0.y + 0.5));
	++k;
      }
    }
    return poly;
  }

  // Approximates a cubic bezier with a polyline by subdividing it
  // until each piece is flat enough.
  private void addBezier(IntPointList poly, int flatness,
			 double x0, double y0, double x1, double y1,
			 double x2, double y2, double x3, double y3) {
    double x01, y01, x12, y12, x23, y23, xa, ya, xb, yb, xc, yc;
    double dx1, dy1, dx2, dy2;

    // set up a stack of subpatches; slot 64 holds the end point
    double pxStack[][] = new double[65][3];
    double pyStack[][] = new double[65][3];
    int next[] = new int[64];

    // set flatness comparison value to flatness^2
    double flatSq = flatness * flatness;

    int mid, top;
    boolean flat;

    // push the first subpatch onto the stack
    int sp = 0;
    pxStack[sp][0] = x0;
    pyStack[sp][0] = y0;
    pxStack[sp][1] = x1;
    pyStack[sp][1] = y1;
    pxStack[sp][2] = x2;
    pyStack[sp][2] = y2;
    pxStack[64][0] = x3;
    pyStack[64][0] = y3;
    next[sp] = 64;

    // loop until the end point is reached
    while (sp < 64) {

      // get the current subpatch
      x0 = pxStack[sp][0];
      y0 = pyStack[sp][0];
      x1 = pxStack[sp][1];
      y1 = pyStack[sp][1];
      x2 = pxStack[sp][2];
      y2 = pyStack[sp][2];
      top = next[sp];
      x3 = pxStack[top][0];
      y3 = pyStack[top][0];

      // do a quick flatness test...
      xc = (x0 + x3) * 0.5;
      yc = (y0 + y3) * 0.5;
      dx1 = x1 - xc;
      dy1 = y1 - yc;
      dx2 = x2 - xc;
      dy2 = y2 - yc;
      if ((dx1 * dx1 + dy1 * dy1 <= flatSq) &&
	  (dx2 * dx2 + dy2 * dy2 <= flatSq)) {
	flat = true;
      } else {
	flat = false;
      }

      // emit the end point of a flat (or no longer splittable) subpatch
      if (flat || top - sp <= 1) {
	poly.add((int)(x3 + 0.5), (int)(y3 + 0.5));
	sp = top;

	// split into two new Beziers and push them onto the stack
      } else {
	// De Casteljau split at t = 0.5. The first half keeps x0 and uses x01 and xa as controls, the
	// second uses xb and x23, and both meet at the midpoint (xc, yc).
	x01 = (x0 + x1) * 0.5;
	y01 = (y0 + y1) * 0.5;
	x12 = (x1 + x2) * 0.5;
	y12 = (y1 + y2) * 0.5;
	xa = (x01 + x12) * 0.5;
	ya = (y01 + y12) * 0.5;
	x23 = (x2 + x3) * 0.5;
	y23 = (y2 + y3) * 0.5;
	xb = (x12 + x23) * 0.5;
	yb = (y12 + y23) * 0.5;
	xc = (xa + xb) * 0.5;
	yc = (ya + yb) * 0.5;

	// insert the new subpatches on the stack
	mid = (sp + top) / 2;

	// insert new subpatch into the middle of the stack
	pxStack[sp][1] = x01;
	pyStack[sp][1] = y01;
	pxStack[sp][2] = xa;
	pyStack[sp][2] = ya;
	next[sp] = mid;
	pxStack[mid][0] = xc;
	pyStack[mid][0] = yc;
	pxStack[mid][1] = xb;
	pyStack[mid][1] = yb;
	pxStack[mid][2] = x23;
	pyStack[mid][2] = y23;
	next[mid] = top;
      }
    }
  }

  /**
   * Only even-odd clipping exists, so the nonzero rule is treated the same way.
   */
  void clip(GraphicsState ctx) {
    eoClip(ctx);
  }

  void eoClip(GraphicsState ctx) {
    IntPointList[] polys = toPolygons(ctx, true);
    IntPointList poly;
    int x, y, w, h;

    // Clipping applies only when the path is a single axis-aligned rectangle: five points, the
    // four corners and the closing repeat. Any other clip path is ignored.
    if (polys.length == 1) {
      poly = polys[0];
      if (poly != null && poly.size == 5) {
	if (poly.xs[0] == poly.xs[3] && poly.xs[1] == poly.xs[2] &&
	    poly.ys[0] == poly.ys[1] && poly.ys[2] == poly.ys[3]) {
	  // First case: the first edge is horizontal (ys[0]==ys[1]), so xs[1] is the opposite x and
	  // ys[2] the opposite y, both held in w and h until they become sizes.
	  x = poly.xs[0];
	  y = poly.ys[0];
	  w = poly.xs[1];
	  h = poly.ys[2];
	} else if (poly.xs[0] == poly.xs[1] && poly.xs[2] == poly.xs[3] &&
		   poly.ys[0] == poly.ys[3] && poly.ys[1] == poly.ys[2]) {
	  // Second case: the first edge is vertical, so the opposite corner is read from xs[2] and
	  // ys[1].
	  x = poly.xs[0];
	  y = poly.ys[0];
	  w = poly.xs[2];
	  h = poly.ys[1];
	} else {
	  return;
	}
	// Turns the two edges into an inclusive span. Corners at x 10 and 20, in either order, give x
	// 10 and w 11.
	if (x < w) {
	  w = w - x + 1;
	} else {
	  w = x - w + 1;
	  x = x - w + 1;
	}
	if (y < h) {
	  h = h - y + 1;
	} else {
	  h = y - h + 1;
	  y = y - h + 1;
	}
	// clipRect intersects the existing clip, so a clip can only shrink until restoreState brings
	// back the saved Graphics.
	strokeGraphics.clipRect(x, y, w, h);
	fillGraphics.clipRect(x, y, w, h);
      }
    }
  }

  void drawText(GraphicsState ctx, String text) {
  }

  void endGlyphs(GraphicsState ctx) {
    // nothing needed for now
  }

  /**
   * Draws one glyph at its device origin. The advance vector is mapped with transformDelta, which
   * maps offsets without moving them, and it sizes the substitute drawings.
   */
  void drawGlyph(GraphicsState ctx, Point origin, Point width, int code) {
    char c;
    int hi, sz;

    if (font == null) {
      return;
    }

    // invisible text render modes (3 = invisible, 7 = invisible+clip)
    if ((ctx.getTextRenderMode() & 3) == 3) {
      return;
    }

    origin = ctx.userToDevice(origin);
    width = ctx.transformDelta(width);

    // Codes the font maps below 256 are drawn as they are. Common typographic characters above
    // that are drawn as nearby ASCII characters, and any other code is passed to drawChar
    // unchanged.
    c = font.glyph(code);
    if (c < 256) {
      drawChar(c, ctx, origin);
      return;
    }
    switch (c) {
    case  0x2014:       // em-dash
      drawChar('-', ctx, origin);
      break;
    case  0x2044:       // fraction slash
      drawChar('/', ctx, origin);
      break;
    case  0x2022:       // round bullet
      // The bullet becomes a filled square half the advance wide, with its top half the ascent
      // above the baseline.
      hi = strokeGraphics.getFontMetrics().getAscent();
      sz = (int)(0.5 * width.x + 0.5);
      if ((ctx.getTextRenderMode() & 1) == 1) {
	strokeGraphics.fillRect((int)(origin.x + 0.5),
				(int)(origin.y - 0.5 * hi + 0.5), sz, sz);
      } else {
	fillGraphics.fillRect((int)(origin.x + 0.5),
			      (int)(origin.y - 0.5 * hi + 0.5), sz, sz);
      }
      break;
    case  0x2122:       // trademark
      hi = strokeGraphics.getFontMetrics().getAscent();
      // Raised by a third of the ascent and spread over one and a half advances, so the letters
      // sit like a superscript.
      drawSpacedText("TM", 1.5 * width.x, ctx,
		     new Point(origin.x, origin.y - 0.33 * hi));
      break;
    case  0xfb01:       // fi ligature
      drawSpacedText("fi", width.x, ctx, origin);
      break;
    case  0xfb02:       // fl ligature
      drawSpacedText("fl", width.x, ctx, origin);
      break;
    case  0x0152:       // OE ligature
      drawSpacedText("OE", width.x, ctx, origin);
      break;
    case  0x0153:       // oe ligature
      drawSpacedText("oe", width.x, ctx, origin);
      break;
    case  0x2026:       // ellipsis
      drawSpacedText("...", width.x, ctx, origin);
      break;
    case  0x2018:       // left quote
      drawChar('`', ctx, origin);
      break;
    case  0x2019:       // right quote
      drawChar('\'', ctx, origin);
      break;
    case  0x201c:       // double left quote
      drawSpacedText("``", width.x, ctx, origin);
      break;
    case  0x201d:       // double right quote
      drawSpacedText("''", width.x, ctx, origin);
      break;
    default:
      drawChar(c, ctx, origin);
      break;
    }
  }

  /**
   * Render modes with bit 1 set draw with the stroke color, and the others draw with the fill
   * color.
   */
  private void drawChar(char c, GraphicsState ctx, Point origin) {
    char[] chars = new char[1];
    chars[0] = c;
    if ((ctx.getTextRenderMode() & 1) == 1) {
      strokeGraphics.drawChars(chars, 0, 1,
			       (int)(origin.x + 0.5), (int)(origin.y + 0.5));
    } else {
      fillGraphics.drawChars(chars, 0, 1,
			     (int)(origin.x + 0.5), (int)(origin.y + 0.5));
    }
  }

  private void drawSpacedText(String text, double width, GraphicsState ctx,
			      Point origin) {
    char[] chars = new char[1];
    double x0;
    int i;

    // Spacing is chosen so that the last character ends at the glyph's advance. For "fi" with
    // advance 10 and an 'i' 3 wide, dx is 7. For "..." with advance 12 and dots 3 wide, dx is 4.5.
    // Text must have at least two characters, since it divides by length minus one.
    double dx = (width - strokeGraphics.getFontMetrics().charWidth(
      text.charAt(text.length() - 1))) / (double)(text.length() - 1);
    if (dx < 0) {
      // A negative gap is clamped to zero, so crowded characters overlap rather than run
      // backwards.
      dx = 0;
    }
    for (i = 0, x0 = origin.x; i < text.length(); ++i, x0 += dx) {
      chars[0] = text.charAt(i);
      if ((ctx.getTextRenderMode() & 1) == 1) {
	strokeGraphics.drawChars(chars, 0, 1,
				 (int)(x0 + 0.5), (int)(origin.y + 0.5));
      } else {
	fillGraphics.drawChars(chars, 0, 1,
			       (int)(x0 + 0.5), (int)(origin.y + 0.5));
      }
    }
  }

  /**
   * The image fills the unit square of the current transform. Its device corner and axis vectors
   * give the box, and the filters turn the rows and resize the mask to fit it.
   */
  void drawImageMask(GraphicsState ctx, PDFStream data, int width, int height,
		     boolean invert, boolean inline) {
    int ix, iy, iw, ih, x;
    boolean swapped, flipx, flipy;

    // figure out the image bounding box (in device space)
    Point origin = ctx.userToDevice(new Point(0, 0));
    Point ix0 = ctx.transformDelta(new Point(1, 0));
    Point iy0 = ctx.transformDelta(new Point(0, 1));
    // The image's x axis runs mostly vertically and its y axis mostly horizontally, as with a 90°
    // rotation, so rows and columns must be swapped.
    if (Math.abs(ix0.y) > Math.abs(ix0.x) && Math.abs(iy0.x) > Math.abs(iy0.y)) {
      swapped = true;
      if (iy0.x > 0) {
	flipx = true;
	ix = (int)(origin.x + 0.5);
	iw = (int)(iy0.x + 0.5);
      } else {
	flipx = false;
	ix = (int)(origin.x + iy0.x + 0.5);
	iw = (int)(-iy0.x + 0.5);
      }
      if (ix0.y > 0) {
	flipy = true;
	iy = (int)(origin.y + 0.5);
	ih = (int)(ix0.y + 0.5);
      } else {
	flipy = false;
	iy = (int)(origin.y + ix0.y + 0.5);
	ih = (int)(-ix0.y + 0.5);
      }
    } else {
      swapped = false;
      // Example: origin (10,200), ix0 (100,0), iy0 (0,-50). This gives ix 10, iw 100, no x flip,
      // iy 150, ih 50, and no y flip.
      if (ix0.x > 0) {
	flipx = false;
	ix = (int)(origin.x + 0.5);
	iw = (int)(ix0.x + 0.5);
      } else {
	flipx = true;
	ix = (int)(origin.x + ix0.x + 0.5);
	iw = (int)(-ix0.x + 0.5);
      }
      if (iy0.y > 0) {
	flipy = true;
	iy = (int)(origin.y + 0.5);
	ih = (int)(iy0.y + 0.5);
      } else {
	flipy = false;
	iy = (int)(origin.y + iy0.y + 0.5);
	ih = (int)(-iy0.y + 0.5);
      }
    }

    // if the bbox is zero area, don't draw anything, but skip
    // over the image data
    if (iw == 0 || ih == 0) {
      data.open();
      // Mask rows are padded to whole bytes. Width 10 and height 3 need 2 bytes per row, so 6
      // bytes are read and discarded.
      for (x = ((((width) + 7) / 8) * (height)); x > 0; --x) {
	data.read();
      }
      return;
    }

    // image mask color is the current fill color
    RgbColor fillColor = ctx.getFillColor();
    // Opaque ARGB pixel in the fill color. Fill (1, 0.5, 0) gives 0xffff7f00, since 255 × 0.5 is
    // cut to 127.
    int mask = 0xff000000;
    mask += ((int)(255 * fillColor.red()) & 0xff) << 16;
    mask += ((int)(255 * fillColor.green()) & 0xff) << 8;
    mask += (int)(255 * fillColor.blue()) & 0xff;

    // set pixels
    ImageProducer producer =
      new StreamImageProducer(data, width, height, invert, mask);

    // set up the orientation filter
    if (swapped || flipx || flipy) {
      OrientationFilter orientationFilter =
	new OrientationFilter(swapped, flipx, flipy);
      producer = new FilteredImageSource(producer, orientationFilter);
    }

    // do scaling
    imageReady = false;
    AreaAveragingScaleFilter scalingFilter =
      new AreaAveragingScaleFilter(iw, ih);
    Image image =
      canvas.createImage(new FilteredImageSource(producer, scalingFilter));
    if (fillGraphics.drawImage(image, ix, iy, this)) {
      imageReady = true;
    }
    // Blocks until the filtered image has been fully delivered or aborted, and only then flushes
    // it. A producer that delivers at once has drawn it when drawImage returns true, and no
    // imageUpdate follows.
    waitForImage();
    image.flush();
  }

  /**
   * Draws a sampled image using the same box and filter steps as drawImageMask. Pixel values come
   * from the ColorLookup instead of a single mask color.
   */
  void drawImage(GraphicsState ctx, PDFStream data, int width, int height,
		 ColorLookup color, boolean inline) {
    int ix, iy, iw, ih, x;
    boolean swapped, flipx, flipy;

    // figure out the image bounding box (in device space)
    Point origin = ctx.userToDevice(new Point(0, 0));
    Point ix0 = ctx.transformDelta(new Point(1, 0));
    Point iy0 = ctx.transformDelta(new Point(0, 1));
    if (Math.abs(ix0.y) > Math.abs(ix0.x) && Math.abs(iy0.x) > Math.abs(iy0.y)) {
      swapped = true;
      if (iy0.x > 0) {
	flipx = true;
	ix = (int)(origin.x + 0.5);
	iw = (int)(iy0.x + 0.5);
      } else {
	flipx = false;
	ix = (int)(origin.x + iy0.x + 0.5);
	iw = (int)(-iy0.x + 0.5);
      }
      if (ix0.y > 0) {
	flipy = true;
	iy = (int)(origin.y + 0.5);
	ih = (int)(ix0.y + 0.5);
      } else {
	flipy = false;
	iy = (int)(origin.y + ix0.y + 0.5);
	ih = (int)(-ix0.y + 0.5);
      }
    } else {
      swapped = false;
      if (ix0.x > 0) {
	flipx = false;
	ix = (int)(origin.x + 0.5);
	iw = (int)(ix0.x + 0.5);
      } else {
	flipx = true;
	ix = (int)(origin.x + ix0.x + 0.5);
	iw = (int)(-ix0.x + 0.5);
      }
      if (iy0.y > 0) {
	flipy = true;
	iy = (int)(origin.y + 0.5);
	ih = (int)(iy0.y + 0.5);
      } else {
	flipy = false;
	iy = (int)(origin.y + iy0.y + 0.5);
	ih = (int)(-iy0.y + 0.5);
      }
    }

    // if the bbox is zero area, don't draw anything, but skip
    // over the image data
    if (iw == 0 || ih == 0) {
      data.open();
      // Bytes per row are the row bits rounded up to whole bytes. Width 10 with 3 components of 8
      // bits gives 30 bytes per row.
      for (x = (height * ((width * color.getNumComponents() * color.getBitsPerComponent() + 7) / 8)); x > 0; --x) {
	data.read();
      }
      return;
    }

    // set pixels
    ImageProducer producer = new StreamImageProducer(data, width, height, color);

    // set up the orientation filter
    if (swapped || flipx || flipy) {
      OrientationFilter orientationFilter =
        new OrientationFilter(swapped, flipx, flipy);
      producer = new FilteredImageSource(producer, orientationFilter);
    }

    // do scaling
    imageReady = false;
    AreaAveragingScaleFilter scalingFilter =
      new AreaAveragingScaleFilter(iw, ih);
    Image image =
      canvas.createImage(new FilteredImageSource(producer, scalingFilter));
    if (fillGraphics.drawImage(image, ix, iy, this)) {
      imageReady = true;
    }
    waitForImage();
    image.flush();
  }

  /**
   * Called by AWT while the image loads. On completion or abort it wakes waitForImage and returns
   * false so no more updates are sent.
   */
  public synchronized boolean imageUpdate(Image image, int info,
                                          int x, int y, int w, int h) {
    if ((info & ALLBITS) != 0 || (info & ABORT) != 0) {
      imageReady = true;
      notify();
      return false;
    } else {
      return true;
    }
  }

  /**
   * Interrupts are swallowed and the loop waits again, so the calling thread stays blocked until
   * imageReady is true.
   */
  private synchronized void waitForImage() {
    while (!imageReady) {
      try {
	wait();
      } catch (InterruptedException e) {
      }
    }
  }
}
