/*
 * Maps a color-space name or array to one of the three device modes, and for Indexed also keeps
 * the base space and the lookup table bytes. getColor turns components into an RgbColor. For an
 * Indexed space it first looks the index up in the table, then hands the table's components to the
 * base space's getColor.
 */
package itm.nr.pdf;

// A color space: DeviceGray (mode 1), DeviceCMYK (mode 2), DeviceRGB (mode 3), the CIE-based
// spaces as the device space with their number of components, and Indexed over one of these.
class ColorSpace implements Cloneable {
    static final int GRAY = 1;
    static final int CMYK = 2;
    static final int RGB = 3;

    private int mode;
    private ColorSpace base;    // of an Indexed space, else null
    private int hival;
    private byte[] lookup;

    ColorSpace(int mode) {
        this.mode = mode;
    }

    // a color space name, or an array such as [/Indexed /DeviceRGB 1 <ff000000ff00>]
    ColorSpace(Object obj) throws PdfException {
        // Names are compared with ==, which works because the lexer interns every name and string
        // literals are interned too.
        Object name = obj instanceof PdfArray ? ((PdfArray)obj).get(0) : obj;
        if (name == "/DeviceGray" || name == "/G" || name == "/CalGray") {
            mode = GRAY;
        } else if (name == "/DeviceRGB" || name == "/RGB" || name == "/CalRGB" || name == "/Lab") {
            mode = RGB;
        } else if (name == "/DeviceCMYK" || name == "/CMYK") {
            mode = CMYK;
        } else if (name == "/ICCBased" && ((PdfArray)obj).get(1) instanceof PDFStream) {
            Object n = ((PDFStream)((PdfArray)obj).get(1)).getDict().get("/N");
            mode = n instanceof Integer && ((Integer)n).intValue() == 4 ? CMYK
                    : n instanceof Integer && ((Integer)n).intValue() == 3 ? RGB : GRAY;
        } else if ((name == "/Indexed" || name == "/I") && ((PdfArray)obj).size() == 4) {
            PdfArray arr = (PdfArray)obj;
            // The base is built by the same constructor, and mode is copied from it, so getMode
            // reports the base's device mode.
            base = new ColorSpace(arr.get(1));
            mode = base.mode;
            Object hi = arr.get(2);
            Object table = arr.get(3);
            if (!(hi instanceof Integer)) {
                throw new PdfException("Bad indexed color space");
            }
            hival = ((Integer)hi).intValue();
            if (table instanceof PdfString) {
                // The lexer stores each byte as a char from 0 to 255, so ISO-8859-1 turns the
                // string back into the same bytes.
                lookup = ((PdfString)table).getValue().getBytes(
                        java.nio.charset.StandardCharsets.ISO_8859_1);
            } else if (table instanceof PDFStream) {
                PDFStream str = (PDFStream)table;
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                // A stream table is read whole here, opened and closed around the loop.
                str.open();
                for (int c; (c = str.read()) != -1; ) {
                    out.write(c);
                }
                str.close();
                lookup = out.toByteArray();
            } else {
                throw new PdfException("Bad indexed color space lookup table");
            }
        } else {
            throw new PdfException("Unknown color space '" + name + "'");
        }
    }

    int getComponentCount() {
        // An Indexed space takes a single component, the index, whatever its base.
        return base != null ? 1 : mode == GRAY ? 1 : mode == CMYK ? 4 : 3;
    }

    int getMode() {
        return mode;
    }

    boolean isIndexed() {
        return base != null;
    }

    // the color of the components in; an Indexed space takes the index in in[0]
    void getColor(double[] in, RgbColor out) {
        if (base != null) {
            int n = base.getComponentCount();
            // The index is clamped to 0..hival and then scaled by the base's component count. With
            // an RGB base, hival 1 and in[0] 5, it clamps to 1, so i is 3 and bytes 3 to 5 are
            // used.
            int i = Math.max(0, Math.min(hival, (int)in[0])) * n;
            // Four slots are enough for the largest base, CMYK.
            double[] c = new double[4];
            for (int j = 0; j < n; ++j) {
                // Table bytes are scaled to 0..1; entries past the end of a short table read as 0.
                c[j] = i + j < lookup.length ? (lookup[i + j] & 0xff) / 255.0 : 0;
            }
            base.getColor(c, out);
        } else if (mode == GRAY) {
            out.setGray(in[0]);
        } else if (mode == CMYK) {
            out.setCMYK(in[0], in[1], in[2], in[3]);
        } else {
            out.setRGB(in[0], in[1], in[2]);
        }
    }

    public Object clone() {
        try {
            // Object.clone copies only the fields, so the copy shares base and lookup.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new PdfRuntimeException(e.getMessage());
        }
    }
}
