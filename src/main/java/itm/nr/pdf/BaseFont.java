package itm.nr.pdf;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.nio.charset.Charset;

// The standard encodings (StandardEncoding, WinAnsiEncoding, MacRomanEncoding: code -> glyph
// name) and the glyph widths of the twelve Latin standard fonts (Courier, Helvetica, Times-Roman
// and their bold and italic faces), in thousandths of the font size. The widths are
// approximations: Courier's are exact (600 for each glyph); those of Helvetica and Times are
// measured at class load from the Java logical fonts SansSerif and Serif, which stand in for
// them on the screen. Symbol and ZapfDingbats have no entry, so lookup returns null for them and
// PdfFont takes their widths from the font dictionary.
class BaseFont {
    private static final String ASCII = "space exclam quotedbl numbersign dollar percent ampersand"
        + " quotesingle parenleft parenright asterisk plus comma hyphen period slash zero one two"
        + " three four five six seven eight nine colon semicolon less equal greater question at A B"
        + " C D E F G H I J K L M N O P Q R S T U V W X Y Z bracketleft backslash bracketright"
        + " asciicircum underscore grave a b c d e f g h i j k l m n o p q r s t u v w x y z"
        + " braceleft bar braceright asciitilde";
    private static final String LATIN1 = "Agrave Aacute Acircumflex Atilde Adieresis Aring AE"
        + " Ccedilla Egrave Eacute Ecircumflex Edieresis Igrave Iacute Icircumflex Idieresis Eth"
        + " Ntilde Ograve Oacute Ocircumflex Otilde Odieresis multiply Oslash Ugrave Uacute"
        + " Ucircumflex Udieresis Yacute Thorn germandbls agrave aacute acircumflex atilde"
        + " adieresis aring ae ccedilla egrave eacute ecircumflex edieresis igrave iacute"
        + " icircumflex idieresis eth ntilde ograve oacute ocircumflex otilde odieresis divide"
        + " oslash ugrave uacute ucircumflex udieresis yacute thorn ydieresis";

    static final Encoding winAnsiEncoding = new Encoding(32, ASCII + " - Euro - quotesinglbase"
        + " florin quotedblbase ellipsis dagger daggerdbl circumflex perthousand Scaron"
        + " guilsinglleft OE - Zcaron - - quoteleft quoteright quotedblleft quotedblright bullet"
        + " endash emdash tilde trademark scaron guilsinglright oe - zcaron Ydieresis space"
        + " exclamdown cent sterling currency yen brokenbar section dieresis copyright ordfeminine"
        + " guillemotleft logicalnot hyphen registered macron degree plusminus twosuperior"
        + " threesuperior acute mu paragraph periodcentered cedilla onesuperior ordmasculine"
        + " guillemotright onequarter onehalf threequarters questiondown " + LATIN1);

    static final Encoding macRomanEncoding = new Encoding(32, ASCII + " - Adieresis Aring"
        + " Ccedilla Eacute Ntilde Odieresis Udieresis aacute agrave acircumflex adieresis atilde"
        + " aring ccedilla eacute egrave ecircumflex edieresis iacute igrave icircumflex idieresis"
        + " ntilde oacute ograve ocircumflex odieresis otilde uacute ugrave ucircumflex udieresis"
        + " dagger degree cent sterling section bullet paragraph germandbls registered copyright"
        + " trademark acute dieresis notequal AE Oslash infinity plusminus lessequal greaterequal"
        + " yen mu partialdiff summation product pi integral ordfeminine ordmasculine Omega ae"
        + " oslash questiondown exclamdown logicalnot radical florin approxequal Delta"
        + " guillemotleft guillemotright ellipsis space Agrave Atilde Otilde OE oe endash emdash"
        + " quotedblleft quotedblright quoteleft quoteright divide lozenge ydieresis Ydieresis"
        + " fraction currency guilsinglleft guilsinglright fi fl daggerdbl periodcentered"
        + " quotesinglbase quotedblbase perthousand Acircumflex Ecircumflex Aacute Edieresis"
        + " Egrave Iacute Icircumflex Idieresis Igrave Oacute Ocircumflex apple Ograve Uacute"
        + " Ucircumflex Ugrave dotlessi circumflex tilde macron breve dotaccent ring cedilla"
        + " hungarumlaut ogonek caron");

    // Adobe's standard encoding for codes 0 to 255. The glyphs of the two other encodings that it
    // lacks follow from 256 on, so that every glyph has a place in the width tables; no character
    // code reaches them.
    static final Encoding standardEncoding = new Encoding(32, ASCII.replace("quotesingle",
        "quoteright").replace("grave", "quoteleft") + " - - - - - - - - - - - - - - - - - - - -"
        + " - - - - - - - - - - - - - - exclamdown cent sterling fraction yen florin"
        + " section currency quotesingle quotedblleft guillemotleft guilsinglleft guilsinglright"
        + " fi fl - endash dagger daggerdbl periodcentered - paragraph bullet quotesinglbase"
        + " quotedblbase quotedblright guillemotright ellipsis perthousand - questiondown - grave"
        + " acute circumflex tilde macron breve dotaccent dieresis - ring cedilla - hungarumlaut"
        + " ogonek caron emdash - - - - - - - - - - - - - - - - AE - ordfeminine - - - - Lslash"
        + " Oslash OE ordmasculine - - - - - ae - - - dotlessi - - lslash oslash oe germandbls");

    // the fonts, in the order of standardWidths: fixed pitch, sans serif, serif; each plain,
    // italic, bold, bold italic
    private static final String[] NAMES = {"/Courier", "/Courier-Oblique", "/Courier-Bold",
        "/Courier-BoldOblique", "/Helvetica", "/Helvetica-Oblique", "/Helvetica-Bold",
        "/Helvetica-BoldOblique", "/Times-Roman", "/Times-Italic", "/Times-Bold",
        "/Times-BoldItalic"};

    // widths by position in standardEncoding, the table index as PdfFont computes it from the
    // font flags (0 fixed pitch, 4 sans serif, 8 serif; + 2 bold; + 1 italic)
    static final short[][] standardWidths = new short[12][];

    static {
        char[] chars = glyphChars();
        FontRenderContext frc = new FontRenderContext(null, true, true);
        for (int i = 0; i < 12; ++i) {
            Font font = new Font(i < 4 ? "Monospaced" : i < 8 ? "SansSerif" : "Serif",
                    ((i & 2) != 0 ? Font.BOLD : 0) | ((i & 1) != 0 ? Font.ITALIC : 0), 1000);
            standardWidths[i] = new short[standardEncoding.size()];
            for (int code = 0; code < chars.length; ++code) {
                if (chars[code] != 0) {
                    standardWidths[i][code] = i < 4 ? 600 : (short)Math.round(font.getStringBounds(
                            String.valueOf(chars[code]), frc).getWidth());
                }
            }
        }
    }

    Encoding encoding;
    short[] widths;     // by position in encoding

    private BaseFont(Encoding encoding, short[] widths) {
        this.encoding = encoding;
        this.widths = widths;
    }

    // the metrics of a standard font by its base font name ("/Helvetica"), null for other names
    static BaseFont lookup(String name) {
        for (int i = 0; i < NAMES.length; ++i) {
            if (NAMES[i].equals(name)) {
                return new BaseFont(standardEncoding, standardWidths[i]);
            }
        }
        return null;
    }

    // the character of each glyph of standardEncoding, 0 where it has none, from the codes the
    // glyph has in WinAnsi and MacRoman; standardEncoding gets the glyphs it lacks on the way
    private static char[] glyphChars() {
        Encoding[] encodings = {winAnsiEncoding, macRomanEncoding};
        Charset[] charsets = {Charset.forName("windows-1252"), Charset.forName("x-MacRoman")};
        char[] chars = new char[512];
        for (int e = 0; e < 2; ++e) {
            for (int code = 32; code < 256; ++code) {
                String name = encodings[e].get(code);
                if (name == null) {
                    continue;
                }
                int i = standardEncoding.indexOf(name);
                if (i < 0) {
                    standardEncoding.put(i = standardEncoding.size(), name);
                }
                if (chars[i] == 0) {
                    chars[i] = new String(new byte[] {(byte)code}, charsets[e]).charAt(0);
                }
            }
        }
        chars[standardEncoding.indexOf("/Lslash")] = '\u0141';
        chars[standardEncoding.indexOf("/lslash")] = '\u0142';
        char[] t = new char[standardEncoding.size()];
        System.arraycopy(chars, 0, t, 0, t.length);
        return t;
    }
}
