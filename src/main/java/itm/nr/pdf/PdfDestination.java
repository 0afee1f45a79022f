/*
 * Parses a destination array into a type code plus its operands. The first element is the page: an
 * ObjectRef taken with getRaw when refs is true, otherwise an Integer stored as a 1-based index.
 * The next element is the type name, followed by the numbers that type needs. Any missing or
 * wrongly typed element throws PdfException, so a constructed object always has a valid type; the
 * getters then expose the parsed values.
 */
package itm.nr.pdf;

class PdfDestination {
    // destination types
    static final int TYPE_XYZ = 1;
    static final int TYPE_FIT = 2;
    static final int TYPE_FIT_H = 3;
    static final int TYPE_FIT_V = 4;
    static final int TYPE_FIT_R = 5;
    static final int TYPE_FIT_B = 6;
    static final int TYPE_FIT_BH = 7;
    static final int TYPE_FIT_BV = 8;

    // names
    private static final String XYZ_NAME = "/XYZ".intern();
    private static final String FIT_NAME = "/Fit".intern();
    private static final String FIT_H_NAME = "/FitH".intern();
    private static final String FIT_V_NAME = "/FitV".intern();
    private static final String FIT_R_NAME = "/FitR".intern();
    private static final String FIT_B_NAME = "/FitB".intern();
    private static final String FIT_BH_NAME = "/FitBH".intern();
    private static final String FIT_BV_NAME = "/FitBV".intern();

    private int type;
    /**
     * Only one of page and pageIndex is set, depending on refs; hasPage tells which.
     */
    private ObjectRef page = null;  // indirect page object
    private int pageIndex = 0;      // non-indirect page index
    // second corner, only set for FitR destinations
    private Point position = new Point(0.0, 0.0);
    private Point position2 = new Point(0.0, 0.0);
    /**
     * zoom and the three has-flags are set only by the XYZ branch; for other types they stay 0 and
     * false.
     */
    double zoom = 0;
    boolean hasX, hasY, hasZoom;

    PdfDestination(PdfArray arr, boolean refs) throws PdfException {
        int i = 0;
        Object obj;

        // get the page object
        if (refs) {
            if (!((obj = arr.getRaw(i++)) instanceof ObjectRef)) {
                throw new PdfException("Bad annotation destination");
            }
            page = (ObjectRef)obj;
        } else {
            if (!((obj = arr.get(i++)) instanceof Integer)) {
                throw new PdfException("Bad annotation destination");
            }
            // The stored index is one higher than the array value: a page number of 0 gives
            // pageIndex 1.
            pageIndex = ((Integer)obj).intValue() + 1;
        }

        // get the destination type
        obj = arr.get(i++);
        if (obj == XYZ_NAME) {
            type = TYPE_XYZ;
            double x = 0, y = 0;
            obj = arr.get(i++);
            // A null coordinate means unspecified: the flag is cleared and 0 is used in position.
            // For [ref /XYZ null 700 0] this gives hasX false, position (0, 700), hasY true, and
            // hasZoom true with zoom 0.
            if (obj == null) {
                hasX = false;
            } else if (!(obj instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            } else {
                hasX = true;
                x = ((Number)obj).doubleValue();
            }
            obj = arr.get(i++);
            if (obj == null) {
                hasY = false;
            } else if (!(obj instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            } else {
                hasY = true;
                y = ((Number)obj).doubleValue();
            }
            position = new Point(x, y);
            zoom = 0;
            obj = arr.get(i++);
            if (obj == null) {
                hasZoom = false;
            } else if (obj instanceof Number) {
                hasZoom = true;
                zoom = ((Number)obj).doubleValue();
            } else {
                throw new PdfException("Bad annotation destination position");
            }
        } else if (obj == FIT_NAME) {
            type = TYPE_FIT;
        } else if (obj == FIT_H_NAME) {
            type = TYPE_FIT_H;
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            // The single number goes into y with x fixed at 0; FitBH below does the same.
            position = new Point(0.0, ((Number)obj).doubleValue());
        } else if (obj == FIT_V_NAME) {
            type = TYPE_FIT_V;
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            // The single number goes into x with y fixed at 0; FitBV below does the same.
            position = new Point(((Number)obj).doubleValue(), 0.0);
        } else if (obj == FIT_R_NAME) {
            // Needs four numbers: the first pair becomes position and the second position2, so [p
            // /FitR 10 20 300 400] gives (10, 20) and (300, 400).
            type = TYPE_FIT_R;
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double x = ((Number)obj).doubleValue();
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double y = ((Number)obj).doubleValue();
            position = new Point(x, y);
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            x = ((Number)obj).doubleValue();
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            y = ((Number)obj).doubleValue();
            position2 = new Point(x, y);
        } else if (obj == FIT_B_NAME) {
            // Like Fit, FitB takes no operands.
            type = TYPE_FIT_B;
        } else if (obj == FIT_BH_NAME) {
            type = TYPE_FIT_BH;
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            position = new Point(0.0, ((Number)obj).doubleValue());
        } else if (obj == FIT_BV_NAME) {
            type = TYPE_FIT_BV;
            if (!((obj = arr.get(i++)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            position = new Point(((Number)obj).doubleValue(), 0.0);
        } else {
            // Any other value, including a non-name, is rejected.
            throw new PdfException("Unknown annotation destination type");
        }
    }

    int getType() {
        return type;
    }

    /**
     * True only for destinations built with refs set.
     */
    boolean hasPage() {
        return !(page == null);
    }

    int getPageIndex() {
        return pageIndex;
    }

    ObjectRef getPage() {
        return page;
    }

    Point getPosition() {
        return position;
    }
    Point getPosition2() { return position2; }

    double getZoom() {
        return zoom;
    }

    boolean hasX() {return hasX;}
    boolean hasY() {return hasY;}
    boolean hasZoom() {return hasZoom;}
}
