package itm.nr.pdf;

// What ContentStreamProcessor drives: it hands each change of the graphics state, each path to
// paint, each piece of text and each image, with the state, to a renderer. Every call does
// nothing here; a renderer overrides those it needs. PageRenderer draws the page; a text
// collector takes drawText (wantsGlyphs false) or drawGlyph (true).
abstract class BaseRenderer {
    private Matrix pageMatrix;

    // Whether the device's y axis runs downward, as in AWT images; ContentStreamProcessor
    // builds the page's transformation with it.
    boolean isUpsideDown() {
        return true;
    }

    // the start of page pageNumber; state gives the device size
    void setState(int pageNumber, GraphicsState state) {
    }

    // the page's transformation from default user space to the device
    void setPageMatrix(Matrix pageMatrix) {
        this.pageMatrix = pageMatrix;
    }

    // a point of default user space on the device
    IntPoint toDevice(Point p) {
        Point d = pageMatrix.transform(p);
        return new IntPoint((int)(d.x + 0.5), (int)(d.y + 0.5));
    }

    void initState(GraphicsState state) {
    }

    void endPage() {
    }

    // called after each run of operators
    void flushOps() {
    }

    void saveState(GraphicsState state) {
    }

    void restoreState(GraphicsState state) {
    }

    void concatMatrix(GraphicsState state, double a, double b, double c, double d, double e,
                      double f) {
    }

    void setDash(GraphicsState state) {
    }

    void setFlatness(GraphicsState state) {
    }

    void setLineJoin(GraphicsState state) {
    }

    void setLineCap(GraphicsState state) {
    }

    void setMiterLimit(GraphicsState state) {
    }

    void setLineWidth(GraphicsState state) {
    }

    void setFillColor(GraphicsState state) {
    }

    void setStrokeColor(GraphicsState state) {
    }

    void stroke(GraphicsState state) {
    }

    void fill(GraphicsState state) {
    }

    void eoFill(GraphicsState state) {
    }

    void clip(GraphicsState state) {
    }

    void eoClip(GraphicsState state) {
    }

    void beginText(GraphicsState state) {
    }

    void updateTextMatrix(GraphicsState state) {
    }

    void setCharSpacing(GraphicsState state) {
    }

    void setWordSpacing(GraphicsState state) {
    }

    void setHorizScale(GraphicsState state) {
    }

    void setRenderMode(GraphicsState state) {
    }

    void setRise(GraphicsState state) {
    }

    // the font of the state, before the first text drawn with it
    void applyFont(GraphicsState state) {
    }

    // a number in a TJ array, in thousandths of the font size
    void showSpaceAdjust(GraphicsState state, double delta) {
    }

    // true: text comes glyph by glyph (beginGlyphs, drawGlyph, endGlyphs); false: a string at
    // a time (drawText)
    boolean wantsGlyphs() {
        return true;
    }

    // s, shown at the state's text point
    void drawText(GraphicsState state, String s) {
    }

    void beginGlyphs(GraphicsState state, String s) {
    }

    // glyph code at origin (user space), its advance width a distance in user space
    void drawGlyph(GraphicsState state, Point origin, Point width, int code) {
    }

    void endGlyphs(GraphicsState state) {
    }

    // an image mask painted in the fill color: width x height bits in data, onto the unit square
    // of the state's user space
    void drawImageMask(GraphicsState state, PDFStream data, int width, int height,
                       boolean invert, boolean inline) {
    }

    void drawImage(GraphicsState state, PDFStream data, int width, int height,
                   ColorLookup color, boolean inline) {
    }
}
