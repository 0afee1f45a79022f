/*
 * Builds the information a PDF text renderer needs for one font resource: its kind, style flags,
 * font matrix, a 256-entry code-to-glyph-name encoding and a 256-entry code-to-width table. The
 * constructor reads the font dictionary in a fixed order: base font name, subtype, descriptor
 * flags and embedded file reference, font matrix, then the encoding, then the widths. The order
 * matters because chooseEncoding reads kind and fileRef, and buildWidths reads the finished
 * encoding, the flags and the font matrix. Once built, the object only answers queries and has no
 * setters.
 */
package itm.nr.pdf;

import java.util.StringTokenizer;

class PdfFont {
  /**
   * Bit masks tested against the flags field by the isXxx methods; the flags value comes from the
   * descriptor's /Flags entry or from the defaults chosen in the constructor.
   */
  static final int FLAG_FIXED_PITCH = 0x00001;
  static final int FLAG_SERIF = 0x00002;
  static final int FLAG_SYMBOLIC = 0x00004;
  static final int FLAG_NONSYMBOLIC = 0x00020;
  static final int FLAG_ITALIC = 0x00040;
  static final int FLAG_FORCE_BOLD = 0x40000;

  static final int KIND_OTHER = 0;
  static final int KIND_TYPE1 = 1;
  static final int KIND_TYPE3 = 2;
  static final int KIND_TRUETYPE = 3;

  /**
   * Keys and names are interned because the constructor and chooseEncoding compare dictionary
   * values with == rather than equals, so a match holds only when the dictionary hands back the
   * same interned instance.
   */
  private static final String BASE_FONT = "/BaseFont".intern();
  private static final String FONT_DESCRIPTOR = "/FontDescriptor".intern();
  private static final String FLAGS = "/Flags".intern();
  private static final String FONT_FILE = "/FontFile".intern();
  private static final String FONT_FILE2 = "/FontFile2".intern();
  private static final String FONT_NAME = "/FontName".intern();
  private static final String FONT_MATRIX = "/FontMatrix".intern();
  private static final String ENCODING = "/Encoding".intern();
  private static final String BASE_ENCODING = "/BaseEncoding".intern();
  private static final String DIFFERENCES = "/Differences".intern();
  private static final String SUBTYPE = "/Subtype".intern();
  private static final String FIRST_CHAR = "/FirstChar".intern();
  private static final String LAST_CHAR = "/LastChar".intern();
  private static final String WIDTHS = "/Widths".intern();

  private static final String MAC_ROMAN_ENCODING = "/MacRomanEncoding".intern();
  private static final String WIN_ANSI_ENCODING = "/WinAnsiEncoding".intern();
  private static final String STANDARD_ENCODING = "/StandardEncoding".intern();

  private static final String TYPE1 = "/Type1".intern();
  private static final String TYPE3 = "/Type3".intern();
  private static final String TRUETYPE = "/TrueType".intern();

  private String name;
  private ObjectRef ref;
  private String baseName;
  private int flags;
  private int kind;
  private String fontName;
  private ObjectRef fileRef;
  /**
   * Six numbers, [a b c d e f]; defaults to the identity [1 0 0 1 0 0] when the dictionary gives
   * none.
   */
  private double[] fontMatrix;
  /**
   * Width for each char code 0 to 255, already scaled by 0.001 (or fontMatrix[0] for Type 3), so a
   * stored width of 500 becomes 0.5.
   */
  private double[] widths;
  private Encoding encoding;

  /*
   * Create a new font: name is the font name (e.g., "F0"), ref is a reference to
   * the font object, and dict is the dictionary from the font object.
   */
  PdfFont(String nm, ObjectRef rf, PdfDictionary dict) {
    Object obj;

    name = nm;
    ref = rf;

    // Only a name value starting with "/" is kept; anything else leaves baseName null, and that
    // null is still passed to BaseFont.lookup.
    if ((obj = dict.get(BASE_FONT)) instanceof String)
      if (((String) obj).startsWith("/"))
        baseName = (String) obj;
      else
        baseName = null; // error
    else
      baseName = null;
    BaseFont baseFont = BaseFont.lookup(baseName);

    // Any subtype other than the three recognised names, or a missing one, leaves the kind as
    // KIND_OTHER.
    kind = KIND_OTHER;
    obj = dict.get(SUBTYPE);
    if (obj == TYPE1) {
      kind = KIND_TYPE1;
    } else if (obj == TYPE3) {
      kind = KIND_TYPE3;
    } else if (obj == TRUETYPE) {
      kind = KIND_TRUETYPE;
    }
    
    // With no descriptor flags, a font is treated as serif, proportional and upright unless one of
    // the two TrueType names below matches.
    flags = FLAG_SERIF;
    if (kind == KIND_TRUETYPE && "/Arial".equals(baseName)) {
      // The flags are not set for the "Arial" font, but we know that serif = 0
      flags = 0;
    } else if (kind == KIND_TRUETYPE && "/CourierNew".equals(baseName)) {
      // The flags are not set for the "Courier New" font, but we know that
      // fixedwidth = 1
      flags = FLAG_FIXED_PITCH;
    }

    // check the FontDescriptor dictionary - if there is one, its
    // flags override all of the above
    fileRef = null;
    fontName = null;
    if ((obj = dict.get(FONT_DESCRIPTOR)) instanceof PdfDictionary) {
      PdfDictionary fdDict = (PdfDictionary) obj;
      if ((obj = fdDict.get(FLAGS)) instanceof Integer) {
        flags = ((Integer) obj).intValue();
      }
      if (kind == KIND_TYPE1) {
        // getRaw keeps the reference itself, so fileRef can be stored and resolved again later by
        // chooseEncoding.
        if ((obj = fdDict.getRaw(FONT_FILE)) instanceof ObjectRef) {
          fileRef = (ObjectRef) obj;
          if ((obj = PdfReader.resolve(fileRef)) instanceof PDFStream) {
            PDFStream fontFile = (PDFStream) obj;
            fontFile.open();
            // Only the first 64 lines of the Type 1 file are searched, and the search stops at the
            // first /FontName line, even when no name follows it.
            for (int i = 0; i < 64; ++i) {
              String line = fontFile.readLine();
              if (line == null) {
                break;
              }
              if (line.startsWith(FONT_NAME)) {
                // The search for '/' starts just past the "/FontName" key, and the name runs to
                // the first character ContentSource.isDelimiter accepts, or to the end of the
                // line.
                int p = line.indexOf('/', FONT_NAME.length());
                if (p >= 0) {
                  int p2;
                  for (p2 = p + 1; p2 < line.length()
                      && !ContentSource.isDelimiter(line.charAt(p2)); ++p2) {
                  }
                  fontName = line.substring(p, p2);
                }
                break;
              }
            }
            fontFile.close();
          }
          // The descriptor's own FontName is used only when the embedded file gave no name, and
          // only when an embedded file reference is present.
          if (fontName == null) {
            if ((obj = fdDict.get(FONT_NAME)) instanceof String
                && ((String) obj).startsWith("/")) {
              fontName = (String) obj;
            }
          }
        }
      } else if (kind == KIND_TRUETYPE) {
        if ((obj = fdDict.getRaw(FONT_FILE2)) instanceof ObjectRef) {
          fileRef = (ObjectRef) obj;
        }
      }
    }

    // get the font matrix
    fontMatrix = new double[6];
    fontMatrix[0] = fontMatrix[3] = 1;
    fontMatrix[1] = fontMatrix[2] = fontMatrix[4] = fontMatrix[5] = 0;
    // Missing or non-numeric entries keep their identity values, and entries past the sixth are
    // ignored.
    if ((obj = dict.get(FONT_MATRIX)) instanceof PdfArray) {
      PdfArray matrix = (PdfArray) obj;
      for (int i = 0; i < 6 && i < matrix.size(); ++i) {
        obj = matrix.get(i);
        if (obj instanceof Number)
          fontMatrix[i] = ((Number) obj).doubleValue();
      }
    }

    // assemble the encoding and the widths
    if (baseFont != null) {
      // encoding must be built before buildWidths, which looks up each code's glyph name to find
      // its width.
      buildEncoding(dict, baseFont.encoding);
      buildWidths(dict, baseFont);
    } else {
      buildEncoding(dict, null);
      buildWidths(dict, null);
    }
  }

  // Assemble the encoding, using the Encoding dict associated with this
  // font (if present), the encoding of the base font or of the Type 1
  // font file, the MacRomanEncoding (for a TrueType font), or the
  // standard encoding (otherwise).
  private void buildEncoding(PdfDictionary dict, Encoding baseEnc) {
    // Entries put here take priority: the fill-in loop below copies base-encoding names only into
    // codes that are still null.
    encoding = new Encoding();

    Object obj = dict.get(ENCODING);
    Encoding baseEnc2;
    if (obj instanceof PdfDictionary) {
      // chooseEncoding runs before the Differences are applied, so names read from a Type 1 file
      // by readStandardEncoding are overwritten by any Differences entry for the same code.
      baseEnc2 = chooseEncoding(((PdfDictionary) obj).get(BASE_ENCODING), dict,
          baseEnc);

      // Differences
      if ((obj = ((PdfDictionary) obj).get(DIFFERENCES)) instanceof PdfArray) {
        PdfArray diffs = (PdfArray) obj;
        // An integer in the Differences array sets the starting code, and each following name
        // takes the next code; for example [32 /space /exclam] maps 32 to /space and 33 to
        // /exclam.
        int charCode = 0;
        for (int i = 0; i < diffs.size(); ++i) {
          obj = diffs.get(i);
          if (obj instanceof Integer) {
            charCode = ((Integer) obj).intValue();
          } else if (obj instanceof String && ((String) obj).startsWith("/")) {
            // Codes of 256 or more are dropped, but charCode still advances.
            if (charCode < 256) {
              encoding.put(charCode, (String) obj);
            }
            ++charCode;
          } else {
            Diagnostics.warning("Wrong type in font encoding resource differences");
          }
        }
      }
    } else {
      baseEnc2 = chooseEncoding(obj, dict, baseEnc);
    }

    // at this point:
    // encoding = encoding, obtained from the Differences dict
    // baseEnc2 = the base encoding chosen by chooseEncoding

    // check whether the numeric glyph names are hexadecimal
    boolean isHex = false;
    // One matching name is enough to treat every numeric name as hex; for example, if "/G3A" is
    // present, "/C41" is read as 0x41 = 65 rather than 41.
    for (int i = 0; i < 256; ++i) {
      String name;
      if ((name = encoding.get(i)) != null && name.length() == 4) {
        char c1 = name.charAt(1);
        char c2 = name.charAt(2);
        char c3 = name.charAt(3);
        if ((c1 == 'B' || c1 == 'C' || c1 == 'G')
            && ((c2 >= 'a' && c2 <= 'f') || (c2 >= 'A' && c2 <= 'F')
                || (c3 >= 'a' && c3 <= 'f') || (c3 >= 'A' && c3 <= 'F'))) {
          isHex = true;
          break;
        }
      }
    }
    // fill in the missing entries
    for (int i = 0; i < 256; ++i) {
      String name;
      // if nothing was specified in the differences dict,
      // use the base encoding
      if ((name = encoding.get(i)) == null) {
        // A code left null in both maps stays null, and buildWidths then leaves its width at 0.
        if ((name = baseEnc2.get(i)) != null) {
          encoding.put(i, name);
        } 
      } else if (name.length() >= 4) {
        // map numeric glyph names (e.g. "/C65" or "/G3A") to WinAnsi names
        int len = name.length();
        int n = -1;
        char c1 = name.charAt(1);
        char c2 = name.charAt(2);
        char c3 = name.charAt(3);
        // Hex form: "/G3A" gives substring "3A", which parses as 58.
        if (isHex && len == 4 && (c1 == 'B' || c1 == 'C' || c1 == 'G')
            && Character.digit(c2, 16) >= 0 && Character.digit(c3, 16) >= 0) {
          try {
            n = Integer.parseInt(name.substring(2), 16);
          } catch (NumberFormatException e) {
            n = -1;
          }
        } else if (!isHex && len <= 6 && Character.digit(c2, 10) >= 0
            && Character.digit(c3, 10) >= 0) {
          try {
            n = Integer.parseInt(name.substring(2));
          } catch (NumberFormatException e) {
            n = -1;
          }
        }

        // The parsed number indexes the WinAnsi table, and the glyph name found there replaces the
        // numeric name at code i; numbers outside the table keep the numeric name.
        if (n >= 0 && n < BaseFont.winAnsiEncoding.size()) {
          if (n == 262) {
            // hyphen
            n = 45;
          } else if (n == 266) {
            // Eth
            n = 208;
          }
          
          String name2;
          if ((name2 = BaseFont.winAnsiEncoding.get(n)) != null) {
            encoding.put(i, name2);
          }
        }
      }
    }
  }

  /**
   * An explicit encoding name wins; without one, the base font's encoding is used, then a
   * kind-specific default. For Type 1, readStandardEncoding may also fill the encoding field
   * directly.
   */
  private Encoding chooseEncoding(Object encName, PdfDictionary dict, Encoding baseEnc) {
    Encoding enc;

    if (encName == MAC_ROMAN_ENCODING) {
      enc = BaseFont.macRomanEncoding;
    } else if (encName == WIN_ANSI_ENCODING) {
      enc = BaseFont.winAnsiEncoding;
    } else if (encName == STANDARD_ENCODING) {
      enc = BaseFont.standardEncoding;
    } else if (baseEnc != null) {
      enc = baseEnc;
    } else if (kind == KIND_TYPE1) {
      enc = BaseFont.standardEncoding;
      Object fontFile;
      // Entries read from the file go straight into the encoding field, so they take priority over
      // the standardEncoding returned here.
      if (fileRef != null && (fontFile = PdfReader.resolve(fileRef)) instanceof PDFStream) {
        readStandardEncoding((PDFStream) fontFile);
      }
    } else if (kind == KIND_TRUETYPE) {
      enc = BaseFont.macRomanEncoding;
    } else {
      enc = BaseFont.standardEncoding;
    }

    return enc;
  }

  // Read the encoding vector from the Type 1 font file.
  private void readStandardEncoding(PDFStream fontFile) {
    fontFile.open();
    String line;
    boolean found = false;
    // Only the first 100 lines are searched for an encoding declaration; reaching the
    // StandardEncoding line or running out of lines leaves the encoding untouched.
    for (int i = 0; i < 100
        && (line = fontFile.readLine()) != null; i++) {
      // the font uses the standard encoding
      if (line.startsWith("/Encoding StandardEncoding def")) {
        break;
      }
      // the font defines its own encoding
      else if (line.startsWith("/Encoding 256 array")) {
        found = true;
        break;
      }
    }
    if (found) {
      for (int i = 0; i < 300
          && (line = fontFile.readLine()) != null; ++i) {
        StringTokenizer tok = new StringTokenizer(line, " \t");
        // Expects lines of the form "dup 65 /A put": second token is the code, third the glyph
        // name. Non-numeric codes are skipped, and at most 300 lines are read.
        if (tok.countTokens() >= 3 && tok.nextToken().equals("dup")) {
          try {
            int code = Integer.parseInt(tok.nextToken());
            String name = tok.nextToken();
            if (name.startsWith("/")) {
              encoding.put(code, name.intern());
            }
          } catch (NumberFormatException e) {
          }
        }
      }
    }
    fontFile.close();
  }

  // Construct the char code -> width map. These are taken from:
  // 1. the base font, or
  // 2. the Widths array, or
  // 3. the standard widths matching the font flags
  private void buildWidths(PdfDictionary dict, BaseFont baseFont) {
    // Every code starts at width 0, so codes with no name or no matching width stay 0.
    widths = new double[256];
    for (int i = 0; i < 256; ++i) {
      widths[i] = 0;
    }

    String name;
    int ascii;
    if (baseFont != null) {
      for (int i = 0; i < 256; ++i) {
        if ((name = encoding.get(i)) != null
            && (ascii = baseFont.encoding.indexOf(name)) >= 0) {
          // Widths are found by glyph name, not by code, so a font whose encoding differs from the
          // base font still gets correct widths.
          widths[i] = baseFont.widths[ascii] * 0.001;
        }
      }
    } else {
      // get the first and last char
      Object obj;
      int firstCh, lastCh;
      if ((obj = dict.get(FIRST_CHAR)) instanceof Integer) {
        firstCh = ((Integer) obj).intValue();
      } else {
        firstCh = 0;
      }
      if ((obj = dict.get(LAST_CHAR)) instanceof Integer) {
        lastCh = ((Integer) obj).intValue();
      } else {
        lastCh = 255;
      }

      double mul;
      if (kind == KIND_TYPE3) {
        // Type 3 widths are in glyph space and are scaled by the matrix's horizontal factor; other
        // kinds use thousandths of a unit.
        mul = fontMatrix[0];
      } else {
        mul = 0.001;
      }
      
      if ((obj = dict.get(WIDTHS)) instanceof PdfArray) {
        PdfArray widthsArray = (PdfArray) obj;
        for (int code = firstCh; code <= lastCh; ++code) {
          // Widths entry k belongs to code FirstChar + k; for example, with FirstChar 32, entry 0
          // is the width of code 32. The loop stops when the array runs out before LastChar.
          if (code - firstCh >= widthsArray.size()) {
            break;
          }
          // Codes outside 0 to 255 are skipped, but the array index still advances with them.
          if (code < 0 || code >= widths.length) {
            continue;
          }
          obj = widthsArray.get(code - firstCh);
          if (obj instanceof Number) {
            widths[code] = ((Number) obj).doubleValue() * mul;
          }
        }
      } else {
        // pick one of the standard width tables from the font flags
        int idx;
        // Table index = style (0 fixed pitch, 4 sans serif, 8 serif) + 2 for force bold + 1 for
        // italic, e.g. a bold italic serif font uses table 11.
        if (isFixedPitch()) {
          idx = 0;
        } else if (isSerif()) {
          idx = 8;
        } else {
          idx = 4;
        }
        if (isForceBold()) {
          idx += 2;
        }
        if (isItalic()) {
          ++idx;
        }
        // Standard tables are indexed by a glyph's position in the standard encoding, so each
        // code's name is looked up there first.
        short[] ww = BaseFont.standardWidths[idx];
        for (int code = 0; code < 256; ++code) {
          if ((name = encoding.get(code)) != null
              && (ascii = BaseFont.standardEncoding.indexOf(name)) >= 0) {
            widths[code] = ww[ascii] * 0.001;
          }
        }
      }
    }
  }

  String getName() {
    return name;
  }

  ObjectRef getRef() {
    return ref;
  }

  /**
   * Compares by identity, so it is true only for the same String instance as name.
   */
  boolean isNamed(String nm) {
    return nm == name;
  }

  String getBaseName() {
    return baseName;
  }

  int getKind() {
    return kind;
  }

  ObjectRef getFileRef() {
    return fileRef;
  }

  String getFontName() {
    return fontName;
  }

  boolean isFixedPitch() {
    return (flags & FLAG_FIXED_PITCH) != 0;
  }

  boolean isSerif() {
    return (flags & FLAG_SERIF) != 0;
  }

  boolean isSymbolic() {
    return (flags & FLAG_SYMBOLIC) != 0;
  }

  boolean isNonSymbolic() {
    return (flags & FLAG_NONSYMBOLIC) != 0;
  }
  
  boolean isItalic() {
    return (flags & FLAG_ITALIC) != 0;
  }

  boolean isForceBold() {
    return (flags & FLAG_FORCE_BOLD) != 0;
  }

  /**
   * code must be in 0 to 255, the size of the widths array.
   */
  double getWidth(int code) {
    return widths[code];
  }

  /**
   * Uses each char of s as a char code and sums their widths, so every char must be below 256.
   */
  double getStringWidth(String s) {
    double w = 0;
    for (int i = 0; i < s.length(); ++i) {
      w += widths[s.charAt(i)];
    }
    return w;
  }

  String getCharName(int code) {
    return encoding.get(code);
  }

  int getCharCode(String name) {
    return encoding.indexOf(name);
  }

  /**
   * Returns the internal array itself, so changes made by a caller affect this font.
   */
  double[] getFontMatrix() {
    return fontMatrix;
  }
}
