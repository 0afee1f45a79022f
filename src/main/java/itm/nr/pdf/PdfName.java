/*
 * Holds one name string, set at construction and returned unchanged by getName.
 */
package itm.nr.pdf;

class PdfName extends $343 {
    private String name;

    PdfName(String n) {
        name = n;
    }

    String getName() {
        return name;
    }
}
