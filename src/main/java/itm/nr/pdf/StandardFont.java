package itm.nr.pdf;

// One of the standard 14 fonts, and the Java font family and style that draw it, with the
// glyph-name table that maps its glyphs to characters of that family.
class StandardFont {
    String name;        // the PDF base font name, "/Helvetica"
    String family;
    int style;
    StandardEncoding encoding;

    StandardFont(String name, String family, int style, StandardEncoding encoding) {
        this.name = name.intern();
        this.family = family;
        this.style = style;
        this.encoding = encoding;
    }
}
