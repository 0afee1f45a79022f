package itm.nr.pdf;

//------------------------------------------------------------------------
// PageInfo
//------------------------------------------------------------------------

class PageInfo {
  private static final String ANNOTS_KEY = "/Annots".intern();
  private static final String CONTENTS_KEY = "/Contents".intern();
  private static final String FONT_KEY = "/Font".intern();

  private int pageNumber;
  private $280 pageBox;
  private Object annots, contents;

  PageInfo(int pageNum, $307 pageDict,
           $280 boxA)
      throws $272 {
    pageNumber = pageNum;
    pageBox = boxA;

    // get annotations
    annots = null;
    contents = null;
    // Annots and Contents may each be a $51, a $288 or absent. Any other type fails construction
    // with the page number in the message.
    annots = pageDict.$1125(ANNOTS_KEY);
    if (!(annots instanceof $51) &&
        !(annots instanceof $288) &&
        annots != null) {
      throw new $272(new StringBuffer("Page annotations object (page ").
          append(pageNum).append(") is wrong type").
          toString());
    }

    // page contents
    contents = pageDict.$1125(CONTENTS_KEY);
    if (!(contents instanceof $51) &&
        !(contents instanceof $288) &&
        contents != null) {
      throw new $272(new StringBuffer("Page contents object (page ").
          append(pageNum).append(") is wrong type").
          toString());
    }
  }

  $235 getLowerLeft() {
    return pageBox.$1031();
  }

  $235 getUpperRight() {
    return pageBox.$1030();
  }

  boolean isFlagSet() {
    return pageBox.$1036();
  }

  $235 getBleedBox() {
    return pageBox.$1034();
  }

  $235 getTrimBox() {
    return pageBox.$1033();
  }

  double getWidth() {
    return pageBox.$1030().$1224 -
        pageBox.$1031().$1224;
  }

  double getHeight() {
    return pageBox.$1030().$1225 -
        pageBox.$1031().$1225;
  }

  int getRotation() {
    return pageBox.$1032();
  }

  $307 getFontDict() {
    $307 resources;
    Object fontObj;

    // Returns null if the resources, their /Font entry, or a dictionary-typed value is missing.
    if ((resources = pageBox.$1035()) != null) {
      if ((fontObj = resources.$1127(FONT_KEY)) != null) {
        if (fontObj instanceof $307) {
          return ($307) fontObj;
        }
      }
    }
    return null;
  }

  Object getAnnotations() {
    // A $51 is resolved through $172.$584 on every call. Other values are returned as stored.
    if (annots instanceof $51) {
      return $172.$584((($51) annots));
    } else {
      return annots;
    }
  }

  void writePage($203 writer, int dpi, int rotate) {
    Object contentStreams;  // a stream or an array of streams

    // Adds the page's own rotation and wraps once into 0..359. For example, 270 + 180 = 450
    // becomes 90.
    rotate += getRotation();
    if (rotate >= 360) {
      rotate -= 360;
    } else if (rotate < 0) {
      rotate += 360;
    }
    $81 page = new $81(
        writer, pageNumber, pageBox.$1035(),
        dpi, getLowerLeft(), getUpperRight(),
        isFlagSet(), getBleedBox(), getTrimBox(), rotate);
    contentStreams = contents;
    if (contentStreams instanceof $51) {
      contentStreams = $172.$584(($51) contentStreams);
    }
    // A page without contents still builds its $81 but hands nothing to $217.
    if (contentStreams != null) {
      page.$217(contentStreams);
    }
  }
}
