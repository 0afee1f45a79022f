package itm.nr.pdf;

//------------------------------------------------------------------------
// PageInfo
//------------------------------------------------------------------------

class PageInfo {
  private static final String ANNOTS_KEY = "/Annots".intern();
  private static final String CONTENTS_KEY = "/Contents".intern();
  private static final String FONT_KEY = "/Font".intern();

  private int pageNumber;
  private PageBox pageBox;
  private Object annots, contents;

  PageInfo(int pageNum, PdfDictionary pageDict,
           PageBox boxA)
      throws PdfException {
    pageNumber = pageNum;
    pageBox = boxA;

    // get annotations
    annots = null;
    contents = null;
    // Annots and Contents may each be an ObjectRef, a PdfArray or absent. Any other type fails construction
    // with the page number in the message.
    annots = pageDict.getRaw(ANNOTS_KEY);
    if (!(annots instanceof ObjectRef) &&
        !(annots instanceof PdfArray) &&
        annots != null) {
      throw new PdfException(new StringBuffer("Page annotations object (page ").
          append(pageNum).append(") is wrong type").
          toString());
    }

    // page contents
    contents = pageDict.getRaw(CONTENTS_KEY);
    if (!(contents instanceof ObjectRef) &&
        !(contents instanceof PdfArray) &&
        contents != null) {
      throw new PdfException(new StringBuffer("Page contents object (page ").
          append(pageNum).append(") is wrong type").
          toString());
    }
  }

  Point getLowerLeft() {
    return pageBox.getLowerLeft();
  }

  Point getUpperRight() {
    return pageBox.getUpperRight();
  }

  boolean hasCropBox() {
    return pageBox.hasCropBox();
  }

  Point getCropLowerLeft() {
    return pageBox.getCropLowerLeft();
  }

  Point getCropUpperRight() {
    return pageBox.getCropUpperRight();
  }

  double getWidth() {
    return pageBox.getUpperRight().x -
        pageBox.getLowerLeft().x;
  }

  double getHeight() {
    return pageBox.getUpperRight().y -
        pageBox.getLowerLeft().y;
  }

  int getRotation() {
    return pageBox.getRotate();
  }

  PdfDictionary getFontDict() {
    PdfDictionary resources;
    Object fontObj;

    // Returns null if the resources, their /Font entry, or a dictionary-typed value is missing.
    if ((resources = pageBox.getResources()) != null) {
      if ((fontObj = resources.get(FONT_KEY)) != null) {
        if (fontObj instanceof PdfDictionary) {
          return (PdfDictionary) fontObj;
        }
      }
    }
    return null;
  }

  Object getAnnotations() {
    // An ObjectRef is resolved through PdfReader.resolve on every call. Other values are returned as stored.
    if (annots instanceof ObjectRef) {
      return PdfReader.resolve(((ObjectRef) annots));
    } else {
      return annots;
    }
  }

  void writePage(BaseRenderer writer, int dpi, int rotate) {
    Object contentStreams;  // a stream or an array of streams

    // Adds the page's own rotation and wraps once into 0..359. For example, 270 + 180 = 450
    // becomes 90.
    rotate += getRotation();
    if (rotate >= 360) {
      rotate -= 360;
    } else if (rotate < 0) {
      rotate += 360;
    }
    ContentStreamProcessor page = new ContentStreamProcessor(
        writer, pageNumber, pageBox.getResources(),
        dpi, getLowerLeft(), getUpperRight(),
        hasCropBox(), getCropLowerLeft(), getCropUpperRight(), rotate);
    contentStreams = contents;
    if (contentStreams instanceof ObjectRef) {
      contentStreams = PdfReader.resolve((ObjectRef) contentStreams);
    }
    // A page without contents still builds its ContentStreamProcessor but hands nothing to processContent.
    if (contentStreams != null) {
      page.processContent(contentStreams);
    }
  }
}
