/*
 * Turns a font descriptor plus four matrix values into a java.awt.Font and a 256-entry table from
 * byte codes to glyph codes, keeping up to 16 results in a static most-recently-used array. get
 * looks in that array by the descriptor's reference and the exact matrix values, and on a miss
 * runs the constructor. The constructor first adds code/name pairs to the three shared static
 * encodings. It then takes family, style and encoding from the row of STANDARD_FONTS matching the
 * base name, or else from FONT_METRICS chosen by the descriptor's fixed-pitch, serif, bold and
 * italic flags. For that substitute path it may rescale the matrix by comparing the font's "m"
 * width with the row's reference width, and the point size comes from m2 and m3; font() and
 * glyph() only read what the constructor built.
 */
package itm.nr.pdf;

import java.awt.Font;

class CachedFont
{
  /**
   * Sets both the length of CACHE and the bounds of get's shift loops; with 16, the entry in slot
   * 15 is the one dropped when a miss adds a new entry.
   */
  private static final int CACHE_SIZE = 16;

  /**
   * Used only to build STANDARD_ENCODING; each non-null entry is a slash-prefixed glyph name, and
   * null marks a position that carries no name.
   */
  private static final String[] STANDARD_GLYPH_NAMES = {null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        "/space", "/exclam",
                                                        "/quotedbl", "/numbersign",
                                                        "/dollar",
                                                        "/percent", "/ampersand",
                                                        "/quotesingle",
                                                        "/parenleft",
                                                        "/parenright",
                                                        "/asterisk", "/plus",
                                                        "/comma", "/minus",
                                                        "/period", "/slash",
                                                        "/zero", "/one", "/two",
                                                        "/three",
                                                        "/four", "/five", "/six",
                                                        "/seven",
                                                        "/eight", "/nine",
                                                        "/colon", "/semicolon",
                                                        "/less", "/equal",
                                                        "/greater", "/question",
                                                        "/at", "/A", "/B", "/C",
                                                        "/D", "/E",
                                                        "/F", "/G", "/H", "/I",
                                                        "/J", "/K", "/L", "/M",
                                                        "/N", "/O",
                                                        "/P", "/Q", "/R", "/S",
                                                        "/T", "/U", "/V", "/W",
                                                        "/X", "/Y",
                                                        "/Z", "/bracketleft",
                                                        "/backslash",
                                                        "/bracketright",
                                                        "/asciicircum",
                                                        "/underscore",
                                                        "/grave", "/a", "/b",
                                                        "/c", "/d", "/e", "/f",
                                                        "/g", "/h",
                                                        "/i", "/j", "/k", "/l",
                                                        "/m", "/n", "/o", "/p",
                                                        "/q", "/r",
                                                        "/s", "/t", "/u", "/v",
                                                        "/w", "/x", "/y", "/z",
                                                        "/braceleft",
                                                        "/bar", "/braceright",
                                                        "/asciitilde", null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        null, null, null, null,
                                                        "/exclamdown", "/cent",
                                                        "/sterling", "/currency",
                                                        "/yen", "/brokenbar",
                                                        "/section",
                                                        "/dieresis", "/copyright",
                                                        "/ordfeminine",
                                                        "/guillemotleft",
                                                        "/logicalnot", "/endash",
                                                        "/registered",
                                                        "/macron", "/degree",
                                                        "/plusminus",
                                                        "/twosuperior",
                                                        "/threesuperior",
                                                        "/acute", "/mu",
                                                        "/paragraph", "/periodcentered",
                                                        "/cedilla",
                                                        "/onesuperior",
                                                        "/ordmasculine",
                                                        "/guillemotright",
                                                        "/onequarter",
                                                        "/onehalf",
                                                        "/threequarters",
                                                        "/questiondown",
                                                        "/Agrave", "/Aacute",
                                                        "/Acircumflex",
                                                        "/Atilde",
                                                        "/Adieresis",
                                                        "/Aring",
                                                        "/AE", "/Ccedilla",
                                                        "/Egrave",
                                                        "/Eacute",
                                                        "/Ecircumflex",
                                                        "/Edieresis",
                                                        "/Igrave",
                                                        "/Iacute",
                                                        "/Icircumflex",
                                                        "/Idieresis",
                                                        "/Eth", "/Ntilde",
                                                        "/Ograve",
                                                        "/Oacute",
                                                        "/Ocircumflex",
                                                        "/Otilde",
                                                        "/Odieresis",
                                                        "/multiply",
                                                        "/Oslash", "/Ugrave",
                                                        "/Uacute",
                                                        "/Ucircumflex",
                                                        "/Udieresis",
                                                        "/Yacute", "/Thorn",
                                                        "/germandbls", "/agrave",
                                                        "/aacute",
                                                        "/acircumflex",
                                                        "/atilde",
                                                        "/adieresis",
                                                        "/aring",
                                                        "/ae", "/ccedilla",
                                                        "/egrave",
                                                        "/eacute", "/ecircumflex",
                                                        "/edieresis",
                                                        "/igrave",
                                                        "/iacute",
                                                        "/icircumflex",
                                                        "/idieresis",
                                                        "/eth", "/ntilde",
                                                        "/ograve",
                                                        "/oacute", "/ocircumflex",
                                                        "/otilde",
                                                        "/odieresis",
                                                        "/divide", "/oslash",
                                                        "/ugrave",
                                                        "/uacute",
                                                        "/ucircumflex",
                                                        "/udieresis",
                                                        "/yacute", "/thorn",
                                                        "/ydieresis"};
  /**
   * One shared instance serves every STANDARD_FONTS row except Symbol and ZapfDingbats, and every
   * substitute font; the constructor adds more code/name pairs to it each time it runs.
   */
  private static final StandardEncoding STANDARD_ENCODING = new StandardEncoding(STANDARD_GLYPH_NAMES,
                                                                             0);

  /**
   * Used only to build ZAPF_ENCODING; same layout as STANDARD_GLYPH_NAMES, with null at positions
   * that carry no name.
   */
  private static final String[] ZAPF_GLYPH_NAMES = {null, "/a1",
                                                    "/a2", "/a202", "/a3",
                                                    "/a4", "/a5", "/a119",
                                                    "/a118", "/a117", "/a11",
                                                    "/a12", "/a13", "/a14",
                                                    "/a15", "/a16", "/a105",
                                                    "/a17", "/a18", "/a19",
                                                    "/a20", "/a21", "/a22",
                                                    "/a23", "/a24", "/a25",
                                                    "/a26", "/a27", "/a28",
                                                    "/a6", "/a7", "/a8",
                                                    "/a9", "/a10", "/a29",
                                                    "/a30", "/a31", "/a32",
                                                    "/a33", "/a34", "/a35",
                                                    "/a36", "/a37", "/a38",
                                                    "/a39", "/a40", "/a41",
                                                    "/a42", "/a43", "/a44",
                                                    "/a45", "/a46", "/a47",
                                                    "/a48", "/a49", "/a50",
                                                    "/a51", "/a52", "/a53",
                                                    "/a54", "/a55", "/a56",
                                                    "/a57", "/a58", "/a59",
                                                    "/a60", "/a61", "/a62",
                                                    "/a63", "/a64", "/a65",
                                                    "/a66", "/a67", "/a68",
                                                    "/a69", "/a70", "/a71",
                                                    "/a72", "/a73", "/a74",
                                                    "/a203", "/a75", "/a204",
                                                    "/a76", "/a77", "/a78",
                                                    "/a79", "/a81", "/a82",
                                                    "/a83", "/a84", "/a97",
                                                    "/a98", "/a99", "/a100",
                                                    null, null, "/a101",
                                                    "/a102", "/a103", "/a104",
                                                    "/a106", "/a107",
                                                    "/a108", "/a112", "/a111",
                                                    "/a110", "/a109",
                                                    "/a120", "/a121", "/a122",
                                                    "/a123", "/a124",
                                                    "/a125", "/a126", "/a127",
                                                    "/a128", "/a129",
                                                    "/a130", "/a131", "/a132",
                                                    "/a133", "/a134",
                                                    "/a135", "/a136", "/a137",
                                                    "/a138", "/a139",
                                                    "/a140", "/a141", "/a142",
                                                    "/a143", "/a144",
                                                    "/a145", "/a146", "/a147",
                                                    "/a148", "/a149",
                                                    "/a150", "/a151", "/a152",
                                                    "/a153", "/a154",
                                                    "/a155", "/a156", "/a157",
                                                    "/a158", "/a159",
                                                    "/a160", "/a161", "/a163",
                                                    "/a164", "/a196",
                                                    "/a165", "/a192", "/a166",
                                                    "/a167", "/a168",
                                                    "/a169", "/a170", "/a171",
                                                    "/a172", "/a173",
                                                    "/a162", "/a174", "/a175",
                                                    "/a176", "/a177",
                                                    "/a178", "/a179", "/a193",
                                                    "/a180", "/a199",
                                                    "/a181", "/a200", "/a182",
                                                    null, "/a201", "/a183",
                                                    "/a184", "/a197",
                                                    "/a185", "/a194", "/a198",
                                                    "/a186", "/a195",
                                                    "/a187", "/a188", "/a189",
                                                    "/a190", "/a191",
                                                    null};
  /**
   * Serves only the ZapfDingbats row; the constructor adds a "/space" pair to it on each run.
   */
  private static final StandardEncoding ZAPF_ENCODING = new StandardEncoding(ZAPF_GLYPH_NAMES,
                                                                         9984);
  /**
   * Built with no table, so the constructor's put calls are the only pairs this file gives it.
   */
  private static final StandardEncoding SYMBOL_ENCODING = new StandardEncoding();

  /**
   * Each row pairs a base name, compared with desc.getBaseName() in the constructor, with a
   * logical AWT family, an AWT style and the encoding used for glyph lookup. Symbol alone uses
   * SYMBOL_ENCODING, ZapfDingbats alone uses ZAPF_ENCODING and is drawn with the Serif family.
   */
  private static final StandardFont[] STANDARD_FONTS = {new StandardFont("/Courier",
                                                                        "Monospaced",
                                                                        Font.PLAIN,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Courier-Bold",
                                                                        "Monospaced",
                                                                        Font.BOLD,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Courier-BoldOblique",
                                                                        "Monospaced",
                                                                        Font.BOLD |
                                                                        Font.ITALIC,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Courier-Oblique",
                                                                        "Monospaced",
                                                                        Font.ITALIC,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Helvetica",
                                                                        "SansSerif",
                                                                        Font.PLAIN,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Helvetica-Bold",
                                                                        "SansSerif",
                                                                        Font.BOLD,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Helvetica-BoldOblique",
                                                                        "SansSerif",
                                                                        Font.BOLD |
                                                                        Font.ITALIC,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Helvetica-Oblique",
                                                                        "SansSerif",
                                                                        Font.ITALIC,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Symbol",
                                                                        "Symbol",
                                                                        Font.PLAIN,
                                                                        SYMBOL_ENCODING),
                                                        new StandardFont("/Times-Bold",
                                                                        "Serif",
                                                                        Font.BOLD,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Times-BoldItalic",
                                                                        "Serif",
                                                                        Font.BOLD |
                                                                        Font.ITALIC,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Times-Italic",
                                                                        "Serif",
                                                                        Font.ITALIC,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/Times-Roman",
                                                                        "Serif",
                                                                        Font.PLAIN,
                                                                        STANDARD_ENCODING),
                                                        new StandardFont("/ZapfDingbats",
                                                                        "Serif",
                                                                        Font.PLAIN,
                                                                        ZAPF_ENCODING)};

  /**
   * Twelve rows, in family blocks ordered plain, italic, bold, bold-italic inside each block, so
   * the constructor can index them from flags. The third value is a reference "m" width that the
   * constructor compares with the descriptor's own widths to decide whether to rescale the matrix.
   */
  private static final SubstituteMetrics[] FONT_METRICS = {new SubstituteMetrics("SansSerif",
                                                                     Font.PLAIN,
                                                                     0.833),
                                                     new SubstituteMetrics("SansSerif",
                                                                     Font.ITALIC,
                                                                     0.833),
                                                     new SubstituteMetrics("SansSerif",
                                                                     Font.BOLD,
                                                                     0.889),
                                                     new SubstituteMetrics("SansSerif",
                                                                     Font.BOLD |
                                                                     Font.ITALIC,
                                                                     0.889),
                                                     new SubstituteMetrics("Serif",
                                                                     Font.PLAIN,
                                                                     0.788),
                                                     new SubstituteMetrics("Serif",
                                                                     Font.ITALIC,
                                                                     0.722),
                                                     new SubstituteMetrics("Serif",
                                                                     Font.BOLD,
                                                                     0.833),
                                                     new SubstituteMetrics("Serif",
                                                                     Font.BOLD |
                                                                     Font.ITALIC,
                                                                     0.778),
                                                     new SubstituteMetrics("Monospaced",
                                                                     Font.PLAIN,
                                                                     0.6),
                                                     new SubstituteMetrics("Monospaced",
                                                                     Font.ITALIC,
                                                                     0.6),
                                                     new SubstituteMetrics("Monospaced",
                                                                     Font.BOLD,
                                                                     0.6),
                                                     new SubstituteMetrics("Monospaced",
                                                                     Font.BOLD |
                                                                     Font.ITALIC,
                                                                     0.6)};

  /**
   * Static and shared by every caller, ordered most recently used first, so slot 0 always holds
   * the newest entry; only get writes to it.
   */
  private static CachedFont[] CACHE = new CachedFont[CACHE_SIZE];

  /**
   * Returns the cached font for this descriptor key and matrix, or builds one. A hit moves to the
   * front; a miss puts the new entry at the front and drops slot 15 once all 16 slots are full.
   * Descriptors are told apart only by desc.getRef() as compared by equalsRef, so nothing else about desc
   * affects which entry comes back.
   */
  static CachedFont get(PdfFont desc,
                        double m0,
                        double m1,
                        double m2,
                        double m3)
  {
    // Only this reference takes part in matching; the rest of desc is read only when a miss builds
    // a new entry.
    ObjectRef key = desc.getRef();
    // Checking slot 0 first lets a repeat of the last request return without scanning; the loop
    // would also find it at i = 0, where the shift would do nothing.
    if (CACHE[0] != null && CACHE[0].matches(key, m0, m1, m2, m3))
      return CACHE[0];
    CachedFont cached;
    // Slots fill from index 0 and nothing in this file sets one back to null, so the first null
    // marks the end of the used slots and the scan stops there.
    for (int i = 0; i < CACHE_SIZE && (cached = CACHE[i]) != null; i++)
    {
      if (cached.matches(key, m0, m1, m2, m3))
      {
        // move the hit to the front of the cache
        for (int i1 = i; i1 > 0; i1--)
          CACHE[i1] = CACHE[i1 - 1];
        // Example: a hit at i = 3 copies slots 2, 1, 0 into 3, 2, 1 and then stores the hit at 0,
        // so entries newer than the hit move down one and older ones keep their place.
        CACHE[0] = cached;
        return cached;
      }
    }
    // A miss always builds a new entry, even when an entry with the same reference but a different
    // matrix is already cached.
    CachedFont result = new CachedFont(desc, m0, m1, m2, m3);
    // Shifts all fifteen lower slots down by one whether or not the cache is full, so the entry in
    // slot 15 falls out; with fewer than 16 entries only a null moves down.
    for (int i = CACHE_SIZE - 1; i > 0; i--)
      CACHE[i] = CACHE[i - 1];
    CACHE[0] = result;
    return result;
  }

  /**
   * Hold the caller's reference and matrix as passed to get, so a later call with the same
   * arguments matches even when the built font used a rescaled size.
   */
  private ObjectRef fontKey;
  private double matrix0;
  private double matrix1;
  private double matrix2;
  private double matrix3;
  /**
   * Built once in the constructor; its size comes from m2 and m3 after any rescaling.
   */
  private Font font;
  /**
   * Indexed by byte code; filled by the constructor's last loop and read by glyph.
   */
  private char[] glyphCodes;

  /**
   * True only when key equals this entry's reference by equalsRef and all four values equal the
   * stored ones; get uses it for both the slot 0 check and the scan.
   */
  boolean matches(ObjectRef key,
                  double m0,
                  double m1,
                  double m2,
                  double m3)
  {
    // Plain == on doubles: 0.0 and -0.0 count as equal, a NaN never matches so such a request
    // always builds a fresh entry, and values differing in the last bit miss. key must be non-null
    // because equalsRef is called on it.
    if (key.equalsRef(fontKey) && m0 == matrix0 && m1 == matrix1 &&
      m2 == matrix2 && m3 == matrix3)
      return true;
    else
      return false;
  }

  /**
   * Called by get on a cache miss; the parameters m0 to m3 are reassigned by the scaling steps
   * below, while the stored fields keep the values passed in.
   */
  CachedFont(PdfFont desc,
             double m0,
             double m1,
             double m2,
             double m3)
  {
    // Every construction repeats all of these puts on the static encodings shared by every
    // instance; they run before the glyph loop at the end, so this construction's lookups already
    // see them. What a repeated put of the same pair does is decided by StandardEncoding.put.
    STANDARD_ENCODING.put(8212, "/emdash");
    STANDARD_ENCODING.put(45, "/hyphen");
    STANDARD_ENCODING.put(8260, "/fraction");
    STANDARD_ENCODING.put(8226, "/bullet");
    STANDARD_ENCODING.put(8482, "/trademark");
    STANDARD_ENCODING.put(64257, "/fi");
    STANDARD_ENCODING.put(64258, "/fl");
    STANDARD_ENCODING.put(338, "/OE");
    STANDARD_ENCODING.put(339, "/oe");
    STANDARD_ENCODING.put(8230, "/ellipsis");
    STANDARD_ENCODING.put(8216, "/quoteleft");
    STANDARD_ENCODING.put(8217, "/quoteright");
    STANDARD_ENCODING.put(8220, "/quotedblleft");
    STANDARD_ENCODING.put(8221, "/quotedblright");
    STANDARD_ENCODING.put(321, "/Lslash");
    STANDARD_ENCODING.put(352, "/Scaron");
    STANDARD_ENCODING.put(381, "/Zcaron");
    STANDARD_ENCODING.put(376, "/Ydieresis");
    STANDARD_ENCODING.put(778, "/ring");
    STANDARD_ENCODING.put(774, "/breve");
    STANDARD_ENCODING.put(780, "/caron");
    STANDARD_ENCODING.put(770, "/circumflex");
    STANDARD_ENCODING.put(8224, "/dagger");
    STANDARD_ENCODING.put(8225, "/daggerdbl");
    STANDARD_ENCODING.put(775, "/dotaccent");
    STANDARD_ENCODING.put(305, "/dotlessi");
    STANDARD_ENCODING.put(402, "/florin");
    STANDARD_ENCODING.put(8249, "/guilsinglleft");
    STANDARD_ENCODING.put(8250, "/guilsinglright");
    STANDARD_ENCODING.put(779, "/hungarumlaut");
    STANDARD_ENCODING.put(322, "/lslash");
    STANDARD_ENCODING.put(808, "/ogonek");
    STANDARD_ENCODING.put(8240, "/perthousand");
    STANDARD_ENCODING.put(8222, "/quotedblbase");
    STANDARD_ENCODING.put(8218, "/quotesinglbase");
    STANDARD_ENCODING.put(353, "/scaron");
    STANDARD_ENCODING.put(771, "/tilde");
    STANDARD_ENCODING.put(382, "/zcaron");
    // The only pair added to ZAPF_ENCODING beyond its table.
    ZAPF_ENCODING.put(32, "/space");
    // These puts are SYMBOL_ENCODING's whole content, so only names listed here can map to a code
    // for the Symbol row.
    SYMBOL_ENCODING.put(32, "/space");
    SYMBOL_ENCODING.put(33, "/exclam");
    SYMBOL_ENCODING.put(8704, "/universal");
    SYMBOL_ENCODING.put(35, "/numbersign");
    SYMBOL_ENCODING.put(8707, "/existential");
    SYMBOL_ENCODING.put(37, "/percent");
    SYMBOL_ENCODING.put(38, "/ampersand");
    SYMBOL_ENCODING.put(8717, "/suchthat");
    SYMBOL_ENCODING.put(40, "/parenleft");
    SYMBOL_ENCODING.put(41, "/parenright");
    SYMBOL_ENCODING.put(8727, "/asteriskmath");
    SYMBOL_ENCODING.put(43, "/plus");
    SYMBOL_ENCODING.put(44, "/comma");
    SYMBOL_ENCODING.put(8722, "/minus");
    SYMBOL_ENCODING.put(46, "/period");
    SYMBOL_ENCODING.put(47, "/slash");
    SYMBOL_ENCODING.put(48, "/zero");
    SYMBOL_ENCODING.put(49, "/one");
    SYMBOL_ENCODING.put(50, "/two");
    SYMBOL_ENCODING.put(51, "/three");
    SYMBOL_ENCODING.put(52, "/four");
    SYMBOL_ENCODING.put(53, "/five");
    SYMBOL_ENCODING.put(54, "/six");
    SYMBOL_ENCODING.put(55, "/seven");
    SYMBOL_ENCODING.put(56, "/eight");
    SYMBOL_ENCODING.put(57, "/nine");
    SYMBOL_ENCODING.put(58, "/colon");
    SYMBOL_ENCODING.put(59, "/semicolon");
    SYMBOL_ENCODING.put(60, "/less");
    SYMBOL_ENCODING.put(61, "/equal");
    SYMBOL_ENCODING.put(62, "/greater");
    SYMBOL_ENCODING.put(63, "/question");
    SYMBOL_ENCODING.put(8773, "/congruent");
    SYMBOL_ENCODING.put(913, "/Alpha");
    SYMBOL_ENCODING.put(914, "/Beta");
    SYMBOL_ENCODING.put(935, "/Chi");
    SYMBOL_ENCODING.put(916, "/Delta");
    SYMBOL_ENCODING.put(917, "/Epsilon");
    SYMBOL_ENCODING.put(934, "/Phi");
    SYMBOL_ENCODING.put(915, "/Gamma");
    SYMBOL_ENCODING.put(919, "/Eta");
    SYMBOL_ENCODING.put(921, "/Iota");
    SYMBOL_ENCODING.put(977, "/theta1");
    SYMBOL_ENCODING.put(922, "/Kappa");
    SYMBOL_ENCODING.put(923, "/Lambda");
    SYMBOL_ENCODING.put(924, "/Mu");
    SYMBOL_ENCODING.put(925, "/Nu");
    SYMBOL_ENCODING.put(927, "/Omicron");
    SYMBOL_ENCODING.put(928, "/Pi");
    SYMBOL_ENCODING.put(920, "/Theta");
    SYMBOL_ENCODING.put(929, "/Rho");
    SYMBOL_ENCODING.put(931, "/Sigma");
    SYMBOL_ENCODING.put(932, "/Tau");
    SYMBOL_ENCODING.put(933, "/Upsilon");
    SYMBOL_ENCODING.put(962, "/sigma1");
    SYMBOL_ENCODING.put(937, "/Omega");
    SYMBOL_ENCODING.put(926, "/Xi");
    SYMBOL_ENCODING.put(936, "/Psi");
    SYMBOL_ENCODING.put(918, "/Zeta");
    SYMBOL_ENCODING.put(91, "/bracketleft");
    SYMBOL_ENCODING.put(8756, "/therefore");
    SYMBOL_ENCODING.put(93, "/bracketright");
    SYMBOL_ENCODING.put(8869, "/perpendicular");
    SYMBOL_ENCODING.put(95, "/underscore");
    SYMBOL_ENCODING.put(945, "/alpha");
    SYMBOL_ENCODING.put(946, "/beta");
    SYMBOL_ENCODING.put(967, "/chi");
    SYMBOL_ENCODING.put(948, "/delta");
    SYMBOL_ENCODING.put(949, "/epsilon");
    SYMBOL_ENCODING.put(966, "/phi");
    SYMBOL_ENCODING.put(947, "/gamma");
    SYMBOL_ENCODING.put(951, "/eta");
    SYMBOL_ENCODING.put(953, "/iota");
    SYMBOL_ENCODING.put(981, "/phi1");
    SYMBOL_ENCODING.put(954, "/kappa");
    SYMBOL_ENCODING.put(955, "/lambda");
    SYMBOL_ENCODING.put(956, "/mu");
    SYMBOL_ENCODING.put(957, "/nu");
    SYMBOL_ENCODING.put(959, "/omicron");
    SYMBOL_ENCODING.put(960, "/pi");
    SYMBOL_ENCODING.put(952, "/theta");
    SYMBOL_ENCODING.put(961, "/rho");
    SYMBOL_ENCODING.put(963, "/sigma");
    SYMBOL_ENCODING.put(964, "/tau");
    SYMBOL_ENCODING.put(965, "/upsilon");
    SYMBOL_ENCODING.put(982, "/omega1");
    SYMBOL_ENCODING.put(969, "/omega");
    SYMBOL_ENCODING.put(958, "/xi");
    SYMBOL_ENCODING.put(968, "/psi");
    SYMBOL_ENCODING.put(950, "/zeta");
    SYMBOL_ENCODING.put(123, "/braceleft");
    SYMBOL_ENCODING.put(8739, "/bar");
    SYMBOL_ENCODING.put(125, "/braceright");
    SYMBOL_ENCODING.put(8764, "/similar");
    SYMBOL_ENCODING.put(978, "/Upsilon1");
    SYMBOL_ENCODING.put(8242, "/minute");
    SYMBOL_ENCODING.put(8804, "/lessequal");
    SYMBOL_ENCODING.put(8725, "/fraction");
    SYMBOL_ENCODING.put(8734, "/infinity");
    SYMBOL_ENCODING.put(402, "/florin");
    SYMBOL_ENCODING.put(176, "/degree");
    SYMBOL_ENCODING.put(177, "/plusminus");
    SYMBOL_ENCODING.put(8243, "/second");
    SYMBOL_ENCODING.put(8805, "/greaterequal");
    SYMBOL_ENCODING.put(215, "/multiply");
    SYMBOL_ENCODING.put(8733, "/proportional");
    SYMBOL_ENCODING.put(8706, "/partialdiff");
    SYMBOL_ENCODING.put(8729, "/bullet");
    SYMBOL_ENCODING.put(247, "/divide");
    SYMBOL_ENCODING.put(8800, "/notequal");
    SYMBOL_ENCODING.put(8801, "/equivalence");
    SYMBOL_ENCODING.put(8776, "/approxequal");
    SYMBOL_ENCODING.put(8230, "/ellipsis");
    SYMBOL_ENCODING.put(8501, "/aleph");
    SYMBOL_ENCODING.put(8465, "/Ifraktur");
    SYMBOL_ENCODING.put(8476, "/Rfraktur");
    SYMBOL_ENCODING.put(8472, "/weierstrass");
    SYMBOL_ENCODING.put(8855, "/circlemultiply");
    SYMBOL_ENCODING.put(8853, "/circleplus");
    SYMBOL_ENCODING.put(8709, "/emptyset");
    SYMBOL_ENCODING.put(8745, "/intersection");
    SYMBOL_ENCODING.put(8746, "/union");
    SYMBOL_ENCODING.put(8835, "/propersuperset");
    SYMBOL_ENCODING.put(8839, "/reflexsuperset");
    SYMBOL_ENCODING.put(8836, "/notsubset");
    SYMBOL_ENCODING.put(8834, "/propersubset");
    SYMBOL_ENCODING.put(8838, "/reflexsubset");
    SYMBOL_ENCODING.put(8712, "/element");
    SYMBOL_ENCODING.put(8713, "/notelement");
    SYMBOL_ENCODING.put(8736, "/angle");
    SYMBOL_ENCODING.put(8711, "/gradient");
    // Codes 174, 169 and 8482 are put here twice, first with the serif name and again below with
    // the sans name, and 8482 also goes into STANDARD_ENCODING; how a second name for one code is
    // kept rests with StandardEncoding.
    SYMBOL_ENCODING.put(174, "/registerserif");
    SYMBOL_ENCODING.put(169, "/copyrightserif");
    SYMBOL_ENCODING.put(8482, "/trademarkserif");
    SYMBOL_ENCODING.put(8719, "/product");
    SYMBOL_ENCODING.put(8730, "/radical");
    SYMBOL_ENCODING.put(8901, "/dotmath");
    SYMBOL_ENCODING.put(172, "/logicalnot");
    SYMBOL_ENCODING.put(8743, "/logicaland");
    SYMBOL_ENCODING.put(8744, "/logicalor");
    SYMBOL_ENCODING.put(8249, "/angleleft");
    SYMBOL_ENCODING.put(174, "/registersans");
    SYMBOL_ENCODING.put(169, "/copyrightsans");
    SYMBOL_ENCODING.put(8482, "/trademarksans");
    SYMBOL_ENCODING.put(8721, "/summation");
    SYMBOL_ENCODING.put(8250, "/angleright");
    SYMBOL_ENCODING.put(8747, "/integral");

    // Stored before any scaling below, which multiplies only the parameters m0 to m3 and never
    // these fields.
    fontKey = desc.getRef();
    matrix0 = m0;
    matrix1 = m1;
    matrix2 = m2;
    matrix3 = m3;
    StandardFont entry = null;
    String baseName;
    // The scan stops at the first row whose name is == baseName, meaning the same String object; a
    // null base name, or no such row, leaves entry null and sends the font down the substitute
    // path.
    if ((baseName = desc.getBaseName()) != null)
      for (int i = 0; i < STANDARD_FONTS.length; i++)
        if (STANDARD_FONTS[i].name == baseName)
        {
          entry = STANDARD_FONTS[i];
          break;
        }
    String fontName;
    int style;
    StandardEncoding encoding;
    // A standard base name takes family, style and encoding from its row and skips every
    // width-based rescaling, so the matrix is used exactly as passed.
    if (entry != null)
    {
      fontName = entry.family;
      style = entry.style;
      encoding = entry.encoding;
    }
    else
    {
      // Row of FONT_METRICS for the substitute, built from the descriptor flags by the steps
      // below.
      int metricIndex;
      // isFixedPitch wins over isSerif. The result is the block start in FONT_METRICS: 8 Monospaced, 4 Serif,
      // 0 SansSerif.
      if (desc.isFixedPitch())
        metricIndex = 8;
      else if (desc.isSerif())
        metricIndex = 4;
      else
        metricIndex = 0;
      // Adding 2 moves to the bold rows and adding 1 to the italic rows of the block, so the index
      // stays within 0 to 11. Example: isSerif and isForceBold true, isItalic false gives 4 + 2 = 6, Serif bold
      // with reference 0.833.
      if (desc.isForceBold())
        metricIndex += 2;
      if (desc.isItalic())
        metricIndex++;
      // Only family and style are taken from the row here; its reference width is read below as
      // baseMetric.
      fontName = FONT_METRICS[metricIndex].family;
      style = FONT_METRICS[metricIndex].style;
      // Substitutes always map glyph names through STANDARD_ENCODING, even when isSymbolic() is
      // true.
      encoding = STANDARD_ENCODING;
      int mIndex;
      double mValue;
      // If getCharCode finds no "m", mValue stays 0.0, which skips the width scaling in the getKind() == 2
      // branch.
      if ((mIndex = desc.getCharCode("m")) >= 0)
        mValue = desc.getWidth(mIndex);
      else
        mValue = 0.0;
      // Reference width of the chosen row, compared directly with the descriptor's getWidth
      // results.
      double baseMetric = FONT_METRICS[metricIndex].mWidth;
      // scale the size by how far the font's "m" width differs from the substitute's
      if (desc.getKind() == PdfFont.KIND_TYPE3)
      {
        // Only an "m" width outside 0.9 to 1.1 times the reference rescales, and then up or down.
        // Example: Serif plain, reference 0.788, window 0.7092 to 0.8668; mValue 1.0 gives ratio
        // about 1.269, so m3 = 10 becomes about 12.69.
        if (mValue > 0.0 && (mValue > 1.1 * baseMetric || mValue < 0.9 * baseMetric))
        {
          double ratio = mValue / baseMetric;
          m0 *= ratio;
          m1 *= ratio;
          m2 *= ratio;
          m3 *= ratio;
        }
        // The font matrix must have at least four entries, since ctm[0] and ctm[3] are read.
        double[] ctm = desc.getFontMatrix();
        // 1.0 when ctm[0] is 0 so there is no division by zero. Example: ctm[0] = 0.001 and ctm[3]
        // = 0.002 give 2.0.
        double ratioX = (ctm[0] == 0.0) ? 1.0 : ctm[3] / ctm[0];
        // Only m1 and m3 are multiplied, so of the two values that set the size only m3 changes.
        // Example: m2 = 0, m3 = 12.69 and ratioX 2.0 give 25.38, pixel size 25.
        m1 *= ratioX;
        m3 *= ratioX;
      }
      else if (!desc.isSymbolic())
      {
        // Reached only when getKind() is not 2 and isSymbolic() is false; otherwise the matrix is left
        // alone. Reads getWidth at index 109, the char value of 'm', not at the mIndex found above.
        double mSize = desc.getWidth((int)'m');
        // Same row and value as baseMetric above.
        double defaultMetric = FONT_METRICS[metricIndex].mWidth;
        // This branch only shrinks: factor is below 1 whenever it runs, and widths of 0.01 or
        // less, or of at least 0.9 times the reference, leave the matrix alone. Example: SansSerif
        // plain, reference 0.833, threshold 0.7497; mSize 0.5 gives factor about 0.667, so m3 = 12
        // becomes about 8.0.
        if (mSize > 0.01 && mSize < 0.9 * defaultMetric)
        {
          double factor = mSize / (0.9 * defaultMetric);
          m0 *= factor;
          m1 *= factor;
          m2 *= factor;
          m3 *= factor;
        }
      }
    }

    // Size is the length of the (m2, m3) pair, cut toward zero by the int cast: (0, 12) gives 12,
    // (3, 4) gives 5, (0, 8.99) gives 8, and m0 and m1 play no part. A zero pair gives size 0.
    int pixelSize = (int)Math.sqrt(m2 * m2 + m3 * m3);
    // java.awt.Font takes the logical family name and style chosen above and an int point size.
    font = new Font(fontName, style, pixelSize);
    // One entry per byte code 0 to 255. A 0 marks a code whose name is null or that lookup does not
    // find.
    glyphCodes = new char[256];
    // Every code is written, the else branch included, so each entry depends only on this
    // descriptor and encoding.
    for (int code = 0; code < 256; ++code)
    {
      String glyphName;
      int glyphCode;
      // The name comes from the descriptor and the code from the chosen encoding: a standard
      // font's row encoding or, for substitutes, STANDARD_ENCODING. A lookup result of 0 or more
      // is cast to char, keeping its low 16 bits; a negative result counts as not found.
      if ((glyphName = desc.getCharName(code)) != null &&
        (glyphCode = encoding.lookup(glyphName)) >= 0)
        glyphCodes[code] = (char)glyphCode;
      else
        glyphCodes[code] = 0;
    }
  }

  /**
   * Returns the Font built in the constructor; every caller that gets this cache entry shares the
   * same instance.
   */
  Font font()
  {
    return font;
  }

  /**
   * code must be 0 to 255, otherwise the array access throws ArrayIndexOutOfBoundsException; 0
   * comes back for codes with no name or no mapping.
   */
  char glyph(int code)
  {
    return glyphCodes[code];
  }
}
