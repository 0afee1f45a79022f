package itm.nr.pdf;

//------------------------------------------------------------------------
// GraphicsState
//------------------------------------------------------------------------

// Package private.

class GraphicsState implements Cloneable {
  // User-space and device-space information.
  private $182 ctm;
  private $235 lowerLeft;
  private $235 upperRight;
  private int width, height;

  // Color information.
  private $216 fillColorSpace;
  private $250 fillColor;
  private $216 strokeColorSpace;
  private $250 strokeColor;

  // Line attributes/parameters.
  private double lineWidth, dashPhase;
  private double[] dashArray;
  private int lineCap, lineJoin;

  // Text render mode and miter limit.
  private int textRenderMode;
  private double miterLimit;

  // Font attributes/parameters.
  private $106 font;
  private double fontSize;
  private $182 textMatrix;
  private double charSpacing;
  private double wordSpacing;
  private double horizScale;
  private double leading;
  private double rise;
  private int textState;

  // Path information.
  private $289 path;

  // Most recent location in current path:
  // textPoint:     user coordinates
  // textLineStart: text coordinates
  private $235 textPoint;  // user coordinates
  private $235 textLineStart;  // text coordinates

  // Saved state.
  private GraphicsState saved;

  // Create a new graphics state, with the specified CTM.
  GraphicsState(int dpi, $235 llA, $235 urA, int rotateA,
                boolean upsideDown) {
    lowerLeft = llA;
    upperRight = urA;
    // Converts points (72 per inch) to device pixels. For example, dpi 144 gives k = 2.
    double k = (double) dpi / 72.0;
    // With 90 and 270, width comes from the box's $1225 extent and height from its $1224 extent,
    // the reverse of 0 and 180.
    if (rotateA == 90) {
      ctm = new $182(
          0, upsideDown ? k : -k,
          k, 0,
          -k * llA.$1225,
          k * (upsideDown ? -llA.$1224 : urA.$1224));
      // Adding 0.5 before truncating rounds a positive size. For example, k = 2 and an extent of
      // 100.3 give (int) 201.1 = 201.
      width = (int) (k * (upperRight.$1225 - lowerLeft.$1225) + 0.5);
      height = (int) (k * (upperRight.$1224 - lowerLeft.$1224) + 0.5);
    } else if (rotateA == 180) {
      ctm = new $182(
          -k, 0,
          0, upsideDown ? k : -k,
          k * urA.$1224,
          k * (upsideDown ? -llA.$1225 : urA.$1225));
      width = (int) (k * (upperRight.$1224 - lowerLeft.$1224) + 0.5);
      height = (int) (k * (upperRight.$1225 - lowerLeft.$1225) + 0.5);
    } else if (rotateA == 270) {
      ctm = new $182(
          0, upsideDown ? -k : k,
          -k, 0,
          k * urA.$1225,
          k * (upsideDown ? urA.$1224 : -llA.$1224));
      width = (int) (k * (upperRight.$1225 - lowerLeft.$1225) + 0.5);
      height = (int) (k * (upperRight.$1224 - lowerLeft.$1224) + 0.5);
    } else {  // rotate = 0 or bogus
      // Any rotation other than 90, 180 or 270 takes this mapping. Here the box's lower-left
      // corner lands at device (0,0), and upsideDown moves the upper edge there instead.
      ctm = new $182(
          k, 0,
          0, upsideDown ? -k : k,
          -k * llA.$1224,
          k * (upsideDown ? urA.$1225 : -llA.$1225));
      width = (int) (k * (upperRight.$1224 - lowerLeft.$1224) + 0.5);
      height = (int) (k * (upperRight.$1225 - lowerLeft.$1225) + 0.5);
    }

    // Fill and stroke get separate space and color objects, so setting one never changes the
    // other.
    fillColorSpace = new $216(1);
    strokeColorSpace = new $216(1);
    fillColor = new $250();
    strokeColor = new $250();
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
    textMatrix = new $182(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
    charSpacing = 0;
    wordSpacing = 0;
    horizScale = 1;
    leading = 0;
    rise = 0;
    textState = 0;
    path = new $289();
    textPoint = new $235(0.0, 0.0);
    textLineStart = new $235(0.0, 0.0);
    saved = null;
  }

  // Copy, with the mutable members cloned.
  public Object clone() {
    try {
      // super.clone copies fields shallowly. Each mutable member is cloned again so later changes
      // to the new state don't reach the saved one.
      GraphicsState that = (GraphicsState) super.clone();
      that.ctm = ($182) ctm.clone();
      that.lowerLeft = ($235) lowerLeft.clone();
      that.upperRight = ($235) upperRight.clone();
      that.fillColorSpace = ($216) fillColorSpace.clone();
      that.fillColor = ($250) fillColor.clone();
      that.strokeColorSpace = ($216) strokeColorSpace.clone();
      that.strokeColor = ($250) strokeColor.clone();
      // A null dash array stays null from the shallow copy.
      if (dashArray != null) {
        that.dashArray = (double[]) dashArray.clone();
      }
      that.textMatrix = ($182) textMatrix.clone();
      that.path = ($289) path.clone();
      that.textPoint = ($235) textPoint.clone();
      that.textLineStart = ($235) textLineStart.clone();
      // A copy starts with no parent; save() links it.
      that.saved = null;
      return that;
    } catch (CloneNotSupportedException e) {
      // Not reached while this class implements Cloneable.
      throw new $294(e.getMessage());
    }
  }

  $182 getCtm() { return ctm; }

  $235 getLowerLeft() { return lowerLeft; }

  $235 getUpperRight() { return upperRight; }

  int getWidth() { return width; }

  int getHeight() { return height; }

  $250 getFillColor() { return fillColor; }

  $250 getStrokeColor() { return strokeColor; }

  double getLineWidth() { return lineWidth; }

  double[] getDashArray() { return dashArray; }

  double getDashPhase() { return dashPhase; }

  int getLineCap() { return lineCap; }

  int getLineJoin() { return lineJoin; }

  int getTextRenderMode() { return textRenderMode; }

  double getMiterLimit() { return miterLimit; }

  $106 getFont() { return font; }

  double getFontSize() { return fontSize; }

  $182 getTextMatrix() { return textMatrix; }

  double getCharSpacing() { return charSpacing; }

  double getWordSpacing() { return wordSpacing; }

  double getHorizScale() { return horizScale; }

  double getLeading() { return leading; }

  double getRise() { return rise; }

  int getTextState() { return textState; }

  $289 getPath() { return path; }

  $235 getTextPoint() { return textPoint; }

  $235 getTextLineStart() { return textLineStart; }

  boolean isPathEmpty() { return path.$1069(); }

  boolean isPathOpen() { return path.$1067(); }

  // Transforms.
  $235 userToDevice($235 point) {
    return ctm.$611(point);
  }

  $235 deviceToUser($235 point) {
    return ctm.$616(point);
  }

  $235 textToUser($235 point) {
    return textMatrix.$611(point);
  }

  $235 userToText($235 point) {
    return textMatrix.$616(point);
  }

  int toDeviceUnits(double xA) {
    // Scales a user-space length by the CTM's $612 factor and rounds it. For example, 1.5 at
    // factor 2 gives 3.
    return (int) (xA * ctm.$612() + 0.5);
  }

  int getLineWidthPixels() {
    return (int) (lineWidth * ctm.$612() + 0.5);
  }

  double getDeviceFontSize() {
    // The result is the length of the transformed vector, so it is non-negative under any rotation
    // or flip.
    $235 point = ctm.$616(
        textMatrix.$616(new $235(0.0, fontSize)));
    return Math.sqrt(point.$1224 * point.$1224 + point.$1225 * point.$1225);
  }

  $182 getTextRenderingTransform() {
    return (textMatrix.$615(ctm)).$614(fontSize);
  }

  // Change current CTM.
  void concatCtm(double a, double b, double c, double d,
                 double e, double f) {
    // Operand order matters, because matrix products don't commute.
    ctm = new $182(a, b, c, d, e, f).$615(ctm);
  }

  // The "set color" operators.
  void setFillGray(double gray) {
    fillColor.$917(gray);
  }

  void setFillCmyk(double c, double m, double y, double k) {
    fillColor.$913(c, m, y, k);
  }

  void setFillRgb(double r, double g, double b) {
    fillColor.$916(r, g, b);
  }

  void setStrokeGray(double gray) {
    strokeColor.$917(gray);
  }

  void setStrokeCmyk(double c, double m, double y, double k) {
    strokeColor.$913(c, m, y, k);
  }

  void setStrokeRgb(double r, double g, double b) {
    strokeColor.$916(r, g, b);
  }

  // Change the fill or stroke color space.
  void setFillColorSpace($216 colorSpaceA) {
    // Stores the reference without copying; clone() copies it on save.
    fillColorSpace = colorSpaceA;
  }

  void setStrokeColorSpace($216 colorSpaceA) {
    strokeColorSpace = colorSpaceA;
  }

  // Set the fill or stroke color, based on the fill or stroke color
  // space.
  void applyFillColor(double[] in) {
    fillColorSpace.$756(in, fillColor);
  }

  void applyStrokeColor(double[] in) {
    strokeColorSpace.$756(in, strokeColor);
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
  void setFont($106 fontA, double sizeA) {
    font = fontA;
    fontSize = sizeA;
  }

  void setTextMatrix(double a, double b, double c,
                     double d, double e, double f) {
    textMatrix = new $182(a, b, c, d, e, f);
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
  void moveTo($235 point) {
    path.$1068(point);
    // textPoint follows the current path end in user coordinates.
    textPoint = point;
  }

  void lineTo($235 point) {
    path.$1065(point);
    textPoint = point;
  }

  void curveTo($235 control1, $235 control2, $235 end) {
    path.$1061(control1, control2, end);
    textPoint = end;
  }

  void closePath() {
    path.$1064();
    textPoint = path.$1066();
  }

  // Replace the current path with an empty path.
  void newPath() {
    // Only the path is reset; textPoint keeps its last value.
    path = new $289();
  }

  // Set the line position for a text font.
  void moveTextPosition($235 point) {
    textLineStart = point;
    // textLineStart stays in text coordinates, while textPoint is converted to user coordinates.
    textPoint = textToUser(point);
  }

  // Offset the line position for a text font.
  void offsetTextPosition(double tx) {
    // The offset runs along x after userToText. textLineStart is not changed.
    $235 t = userToText(new $235(tx, 0.0));
    textPoint = new $235(textPoint.$1224 + t.$1224,
        textPoint.$1225 + t.$1225);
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
