package itm.nr.pdf;

//------------------------------------------------------------------------
// GraphicsState
//------------------------------------------------------------------------

// Package private.

class GraphicsState implements Cloneable {
  // User-space and device-space information.
  private Matrix ctm;
  private Point lowerLeft;
  private Point upperRight;
  private int width, height;

  // Color information.
  private ColorSpace fillColorSpace;
  private RgbColor fillColor;
  private ColorSpace strokeColorSpace;
  private RgbColor strokeColor;

  // Line attributes/parameters.
  private double lineWidth, dashPhase;
  private double[] dashArray;
  private int lineCap, lineJoin;

  // Text render mode and miter limit.
  private int textRenderMode;
  private double miterLimit;
  private int flatness = 1;
  private Matrix pageMatrix;

  // Font attributes/parameters.
  private PdfFont font;
  private double fontSize;
  private Matrix textMatrix;
  private double charSpacing;
  private double wordSpacing;
  private double horizScale;
  private double leading;
  private double rise;
  private int textState;

  // Path information.
  private Path path;

  // Most recent location in current path:
  // textPoint:     user coordinates
  // textLineStart: text coordinates
  private Point textPoint;  // user coordinates
  private Point textLineStart;  // text coordinates

  // Saved state.
  private GraphicsState saved;

  // Create a new graphics state, with the specified CTM.
  GraphicsState(int dpi, Point llA, Point urA, int rotateA,
                boolean upsideDown) {
    lowerLeft = llA;
    upperRight = urA;
    // Converts points (72 per inch) to device pixels. For example, dpi 144 gives k = 2.
    double k = (double) dpi / 72.0;
    // With 90 and 270, width comes from the box's y extent and height from its x extent,
    // the reverse of 0 and 180.
    if (rotateA == 90) {
      ctm = new Matrix(
          0, upsideDown ? k : -k,
          k, 0,
          -k * llA.y,
          k * (upsideDown ? -llA.x : urA.x));
      // Adding 0.5 before truncating rounds a positive size. For example, k = 2 and an extent of
      // 100.3 give (int) 201.1 = 201.
      width = (int) (k * (upperRight.y - lowerLeft.y) + 0.5);
      height = (int) (k * (upperRight.x - lowerLeft.x) + 0.5);
    } else if (rotateA == 180) {
      ctm = new Matrix(
          -k, 0,
          0, upsideDown ? k : -k,
          k * urA.x,
          k * (upsideDown ? -llA.y : urA.y));
      width = (int) (k * (upperRight.x - lowerLeft.x) + 0.5);
      height = (int) (k * (upperRight.y - lowerLeft.y) + 0.5);
    } else if (rotateA == 270) {
      ctm = new Matrix(
          0, upsideDown ? -k : k,
          -k, 0,
          k * urA.y,
          k * (upsideDown ? urA.x : -llA.x));
      width = (int) (k * (upperRight.y - lowerLeft.y) + 0.5);
      height = (int) (k * (upperRight.x - lowerLeft.x) + 0.5);
    } else {  // rotate = 0 or bogus
      // Any rotation other than 90, 180 or 270 takes this mapping. Here the box's lower-left
      // corner lands at device (0,0), and upsideDown moves the upper edge there instead.
      ctm = new Matrix(
          k, 0,
          0, upsideDown ? -k : k,
          -k * llA.x,
          k * (upsideDown ? urA.y : -llA.y));
      width = (int) (k * (upperRight.x - lowerLeft.x) + 0.5);
      height = (int) (k * (upperRight.y - lowerLeft.y) + 0.5);
    }

    pageMatrix = ctm;
    // Fill and stroke get separate space and color objects, so setting one never changes the
    // other.
    fillColorSpace = new ColorSpace(ColorSpace.GRAY);
    strokeColorSpace = new ColorSpace(ColorSpace.GRAY);
    fillColor = new RgbColor();
    strokeColor = new RgbColor();
    lineWidth = 1;
    dashArray = null;
    dashPhase = 0;
    lineCap = 0;
    lineJoin = 0;
    textRenderMode = 0;
    miterLimit = 10;
    font = null;
    fontSize = 0;
    // Identity text matrix; horizScale 1 means 100%.
    textMatrix = new Matrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
    charSpacing = 0;
    wordSpacing = 0;
    horizScale = 1;
    leading = 0;
    rise = 0;
    textState = 0;
    path = new Path();
    textPoint = new Point(0.0, 0.0);
    textLineStart = new Point(0.0, 0.0);
    saved = null;
  }

  // Copy, with the mutable members cloned.
  public Object clone() {
    try {
      // super.clone copies fields shallowly. Each mutable member is cloned again so later changes
      // to the new state don't reach the saved one.
      GraphicsState that = (GraphicsState) super.clone();
      that.ctm = (Matrix) ctm.clone();
      that.lowerLeft = (Point) lowerLeft.clone();
      that.upperRight = (Point) upperRight.clone();
      that.fillColorSpace = (ColorSpace) fillColorSpace.clone();
      that.fillColor = (RgbColor) fillColor.clone();
      that.strokeColorSpace = (ColorSpace) strokeColorSpace.clone();
      that.strokeColor = (RgbColor) strokeColor.clone();
      // A null dash array stays null from the shallow copy.
      if (dashArray != null) {
        that.dashArray = dashArray.clone();
      }
      that.textMatrix = (Matrix) textMatrix.clone();
      that.path = (Path) path.clone();
      that.textPoint = (Point) textPoint.clone();
      that.textLineStart = (Point) textLineStart.clone();
      // A copy starts with no parent; save() links it.
      that.saved = null;
      return that;
    } catch (CloneNotSupportedException e) {
      // Not reached while this class implements Cloneable.
      throw new PdfRuntimeException(e.getMessage());
    }
  }

  Matrix getCtm() { return ctm; }

  Point getLowerLeft() { return lowerLeft; }

  Point getUpperRight() { return upperRight; }

  int getWidth() { return width; }

  int getHeight() { return height; }

  RgbColor getFillColor() { return fillColor; }

  RgbColor getStrokeColor() { return strokeColor; }

  double getLineWidth() { return lineWidth; }

  double[] getDashArray() { return dashArray; }

  double getDashPhase() { return dashPhase; }

  int getLineCap() { return lineCap; }

  int getLineJoin() { return lineJoin; }

  int getTextRenderMode() { return textRenderMode; }

  double getMiterLimit() { return miterLimit; }

  int getFlatness() { return flatness; }

  void setFlatness(int flatnessA) { flatness = flatnessA; }

  // the page's own transformation, from default user space to the device
  Matrix getPageMatrix() { return pageMatrix; }

  PdfFont getFont() { return font; }

  double getFontSize() { return fontSize; }

  Matrix getTextMatrix() { return textMatrix; }

  double getCharSpacing() { return charSpacing; }

  double getWordSpacing() { return wordSpacing; }

  double getHorizScale() { return horizScale; }

  double getLeading() { return leading; }

  double getRise() { return rise; }

  int getTextState() { return textState; }

  Path getPath() { return path; }

  Point getTextPoint() { return textPoint; }

  Point getTextLineStart() { return textLineStart; }

  boolean isPathEmpty() { return path.isEmpty(); }

  boolean isPathOpen() { return path.isOpen(); }

  // Transforms.
  Point userToDevice(Point point) {
    return ctm.transform(point);
  }

  Point transformDelta(Point point) {
    return ctm.transformDelta(point);
  }

  Point textToUser(Point point) {
    return textMatrix.transform(point);
  }

  Point userToText(Point point) {
    return textMatrix.transformDelta(point);
  }

  int toDeviceUnits(double xA) {
    // Scales a user-space length by the CTM's getScale factor and rounds it. For example, 1.5 at
    // factor 2 gives 3.
    return (int) (xA * ctm.getScale() + 0.5);
  }

  int getLineWidthPixels() {
    return (int) (lineWidth * ctm.getScale() + 0.5);
  }

  double getDeviceFontSize() {
    // The result is the length of the transformed vector, so it is non-negative under any rotation
    // or flip.
    Point point = ctm.transformDelta(
        textMatrix.transformDelta(new Point(0.0, fontSize)));
    return Math.sqrt(point.x * point.x + point.y * point.y);
  }

  Matrix getTextRenderingTransform() {
    return (textMatrix.multiply(ctm)).scaleBy(fontSize);
  }

  // Change current CTM.
  void concatCtm(double a, double b, double c, double d,
                 double e, double f) {
    // Operand order matters, because matrix products don't commute.
    ctm = new Matrix(a, b, c, d, e, f).multiply(ctm);
  }

  // The "set color" operators.
  void setFillGray(double gray) {
    fillColor.setGray(gray);
  }

  void setFillCmyk(double c, double m, double y, double k) {
    fillColor.setCMYK(c, m, y, k);
  }

  void setFillRgb(double r, double g, double b) {
    fillColor.setRGB(r, g, b);
  }

  void setStrokeGray(double gray) {
    strokeColor.setGray(gray);
  }

  void setStrokeCmyk(double c, double m, double y, double k) {
    strokeColor.setCMYK(c, m, y, k);
  }

  void setStrokeRgb(double r, double g, double b) {
    strokeColor.setRGB(r, g, b);
  }

  // Change the fill or stroke color space.
  void setFillColorSpace(ColorSpace colorSpaceA) {
    // Stores the reference without copying; clone() copies it on save.
    fillColorSpace = colorSpaceA;
  }

  void setStrokeColorSpace(ColorSpace colorSpaceA) {
    strokeColorSpace = colorSpaceA;
  }

  // Set the fill or stroke color, based on the fill or stroke color
  // space.
  void applyFillColor(double[] in) {
    fillColorSpace.getColor(in, fillColor);
  }

  void applyStrokeColor(double[] in) {
    strokeColorSpace.getColor(in, strokeColor);
  }

  // Set stroke params.
  void setLineWidth(double widthA) {
    lineWidth = widthA;
  }

  void setDash(double[] dashA, double phaseA) {
    // The array is kept by reference. Changes the caller makes later show through until save()
    // clones it.
    dashArray = dashA;
    dashPhase = phaseA;
  }

  void setLineCap(int capA) {
    lineCap = capA;
  }

  void setLineJoin(int joinA) {
    lineJoin = joinA;
  }

  void setTextRenderMode(int modeA) {
    textRenderMode = modeA;
  }

  void setMiterLimit(double limitA) {
    miterLimit = limitA;
  }

  // Set font info.
  void setFont(PdfFont fontA, double sizeA) {
    font = fontA;
    fontSize = sizeA;
  }

  void setTextMatrix(double a, double b, double c,
                     double d, double e, double f) {
    textMatrix = new Matrix(a, b, c, d, e, f);
  }

  void setCharSpacing(double spacing) {
    charSpacing = spacing;
  }

  void setWordSpacing(double spacing) {
    wordSpacing = spacing;
  }

  void setHorizScale(double scaleA) {
    // The operand is a percentage: 100 gives 1.0.
    horizScale = 0.01 * scaleA;
  }

  void setLeading(double leadingA) {
    leading = leadingA;
  }

  void setRise(double riseA) {
    rise = riseA;
  }

  void setTextState(int stateA) {
    textState = stateA;
  }

  // Path building operators.
  void moveTo(Point point) {
    path.moveTo(point);
    // textPoint follows the current path end in user coordinates.
    textPoint = point;
  }

  void lineTo(Point point) {
    path.lineTo(point);
    textPoint = point;
  }

  void curveTo(Point control1, Point control2, Point end) {
    path.curveTo(control1, control2, end);
    textPoint = end;
  }

  void closePath() {
    path.close();
    textPoint = path.getCurrentPoint();
  }

  // Replace the current path with an empty path.
  void newPath() {
    // Only the path is reset; textPoint keeps its last value.
    path = new Path();
  }

  // Set the line position for a text font.
  void moveTextPosition(Point point) {
    textLineStart = point;
    // textLineStart stays in text coordinates, while textPoint is converted to user coordinates.
    textPoint = textToUser(point);
  }

  // Offset the line position for a text font.
  void offsetTextPosition(double tx) {
    // The offset runs along x after userToText. textLineStart is not changed.
    Point t = userToText(new Point(tx, 0.0));
    textPoint = new Point(textPoint.x + t.x,
        textPoint.y + t.y);
  }

  // Push a new state onto the save/restore stack.
  GraphicsState save() {
    // The copy becomes current, and the receiver stays unchanged as its parent.
    GraphicsState newState = (GraphicsState) clone();
    newState.saved = this;
    return newState;
  }

  // Pop a state from the save/restore stack.  Returns this if the
  // stack is empty.
  GraphicsState restore() {
    // At the bottom of the stack the receiver itself is returned, so extra restores leave the
    // state as it is.
    if (saved != null) {
      return saved;
    } else {
      return this;
    }
  }

  // Return true if the stack can be popped.
  boolean hasSavedState() {
    return !(saved == null);
  }

}
