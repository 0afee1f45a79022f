package itm.nr.pdf;

// The boxes of a page, read from its dictionary (PdfReader has put the inherited entries into
// it): the media box corners, the crop box, when the page has one, the rotation and the resources.
class PageBox {
    private static final String MEDIA_BOX = "/MediaBox".intern();
    private static final String CROP_BOX = "/CropBox".intern();
    private static final String ROTATE = "/Rotate".intern();
    private static final String RESOURCES = "/Resources".intern();

    private Point lowerLeft, upperRight;
    private Point cropLowerLeft, cropUpperRight;
    private int rotate;
    private PdfDictionary resources;

    PageBox(PdfDictionary page) {
        // a page without a media box is US Letter size
        Point[] box = readBox(page.get(MEDIA_BOX), new Point(0, 0), new Point(612, 792));
        lowerLeft = box[0];
        upperRight = box[1];
        box = readBox(page.get(CROP_BOX), null, null);
        cropLowerLeft = box[0];
        cropUpperRight = box[1];
        Object obj = page.get(ROTATE);
        rotate = obj instanceof Integer ? ((Integer)obj).intValue() % 360 : 0;
        obj = page.get(RESOURCES);
        resources = obj instanceof PdfDictionary ? (PdfDictionary)obj : null;
    }

    // the corners of a rectangle [x0 y0 x1 y1], the lower left one first
    private static Point[] readBox(Object obj, Point ll, Point ur) {
        if (obj instanceof PdfArray && ((PdfArray)obj).size() == 4) {
            double[] v = new double[4];
            for (int i = 0; i < 4; ++i) {
                Object n = ((PdfArray)obj).get(i);
                if (!(n instanceof Number)) {
                    return new Point[] {ll, ur};
                }
                v[i] = ((Number)n).doubleValue();
            }
            return new Point[] {new Point(Math.min(v[0], v[2]), Math.min(v[1], v[3])),
                new Point(Math.max(v[0], v[2]), Math.max(v[1], v[3]))};
        }
        return new Point[] {ll, ur};
    }

    Point getLowerLeft() { return lowerLeft; }

    Point getUpperRight() { return upperRight; }

    boolean hasCropBox() { return cropLowerLeft != null; }

    Point getCropLowerLeft() { return cropLowerLeft; }

    Point getCropUpperRight() { return cropUpperRight; }

    int getRotate() { return rotate; }

    PdfDictionary getResources() { return resources; }
}
