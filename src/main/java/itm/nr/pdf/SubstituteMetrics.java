package itm.nr.pdf;

// A Java font that stands in for a PDF font that is not one of the standard 14, and the width of
// its "m" (in text space units, 1 = the font size) that CachedFont compares the PDF font's with.
class SubstituteMetrics {
    String family;
    int style;
    double mWidth;

    SubstituteMetrics(String family, int style, double mWidth) {
        this.family = family;
        this.style = style;
        this.mWidth = mWidth;
    }
}
