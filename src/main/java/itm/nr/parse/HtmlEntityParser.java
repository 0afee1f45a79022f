/*
 * Decodes one HTML character reference held in a StringBuffer, starting at index gf, which holds
 * either '#' or the first letter of a name. It records the decoded character and how many
 * characters the reference spans. The constructor picks numeric or named parsing. Each path sets
 * value and returns a span that counts a trailing semicolon only when one is actually there.
 * Callers should check isValid before trusting getValue or getLength.
 */
package itm.nr.parse;

import itm.nr.util.$178;

import java.util.Hashtable;

/* Parses a string to identify valid HTML
   character entity numbers and names.
   In the case of an entity name, finds
   the corresponding character value and
   returns the character. In either case,
   returns the length of the entity number
   or name, including the trailing semicolon. */

public class HtmlEntityParser {

  /**
   * Shared by every instance and filled once when the class loads. Keys are case-sensitive, so
   * "Agrave" and "agrave" give different characters. Nothing writes to it after the static block.
   */
  private static Hashtable ENTITIES = new Hashtable();
  private char value;
  private int length;

  static {                                       // Decimal
    ENTITIES.put("quot",   new Character('\"')); //   34
    ENTITIES.put("amp",    new Character('&'));  //   38
    ENTITIES.put("lt",     new Character('<'));  //   60
    ENTITIES.put("gt",     new Character('>'));  //   62
    ENTITIES.put("copy",   new Character('\u00a9'));//169
    ENTITIES.put("reg",    new Character('\u00ae'));//174
    ENTITIES.put("Agrave", new Character('\u00c0'));//192
    ENTITIES.put("Aacute", new Character('\u00c1'));//193
    ENTITIES.put("Acirc",  new Character('\u00c2'));//194
    ENTITIES.put("Atilde", new Character('\u00c3'));//195
    ENTITIES.put("Auml",   new Character('\u00c4'));//196
    ENTITIES.put("Aring",  new Character('\u00c5'));//197
    ENTITIES.put("AElig",  new Character('\u00c6'));//198
    ENTITIES.put("Ccedil", new Character('\u00c7'));//199
    ENTITIES.put("Egrave", new Character('\u00c8'));//200
    ENTITIES.put("Eacute", new Character('\u00c9'));//201
    ENTITIES.put("Ecirc",  new Character('\u00ca'));//202
    ENTITIES.put("Euml",   new Character('\u00cb'));//203
    ENTITIES.put("Igrave", new Character('\u00cc'));//204
    ENTITIES.put("Iacute", new Character('\u00cd'));//205
    ENTITIES.put("Icirc",  new Character('\u00ce'));//206
    ENTITIES.put("Iuml",   new Character('\u00cf'));//207
    ENTITIES.put("ETH",    new Character('\u00d0'));//208
    ENTITIES.put("Ntilde", new Character('\u00d1'));//209
    ENTITIES.put("Ograve", new Character('\u00d2'));//210
    ENTITIES.put("Oacute", new Character('\u00d3'));//211
    ENTITIES.put("Ocirc",  new Character('\u00d4'));//212
    ENTITIES.put("Otilde", new Character('\u00d5'));//213
    ENTITIES.put("Ouml",   new Character('\u00d6'));//214
    ENTITIES.put("Oslash", new Character('\u00d8'));//216
    ENTITIES.put("Ugrave", new Character('\u00d9'));//217
    ENTITIES.put("Uacute", new Character('\u00da'));//218
    ENTITIES.put("Ucirc",  new Character('\u00db'));//219
    ENTITIES.put("Uuml",   new Character('\u00dc'));//220
    ENTITIES.put("Yacute", new Character('\u00dd'));//221
    ENTITIES.put("THORN",  new Character('\u00de'));//222
    ENTITIES.put("szlig",  new Character('\u00df'));//223
    ENTITIES.put("agrave", new Character('\u00e0'));//224
    ENTITIES.put("aacute", new Character('\u00e1'));//225
    ENTITIES.put("acirc",  new Character('\u00e2'));//226
    ENTITIES.put("atilde", new Character('\u00e3'));//227
    ENTITIES.put("auml",   new Character('\u00e4'));//228
    ENTITIES.put("aring",  new Character('\u00e5'));//229
    ENTITIES.put("aelig",  new Character('\u00e6'));//230
    ENTITIES.put("ccedil", new Character('\u00e7'));//231
    ENTITIES.put("egrave", new Character('\u00e8'));//232
    ENTITIES.put("eacute", new Character('\u00e9'));//233
    ENTITIES.put("ecirc",  new Character('\u00ea'));//234
    ENTITIES.put("euml",   new Character('\u00eb'));//235
    ENTITIES.put("igrave", new Character('\u00ec'));//236
    ENTITIES.put("iacute", new Character('\u00ed'));//237
    ENTITIES.put("icirc",  new Character('\u00ee'));//238
    ENTITIES.put("iuml",   new Character('\u00ef'));//239
    ENTITIES.put("eth",    new Character('\u00f0'));//240
    ENTITIES.put("ntilde", new Character('\u00f1'));//241
    ENTITIES.put("oacute", new Character('\u00f3'));//243
    ENTITIES.put("ograve", new Character('\u00f2'));//242
    ENTITIES.put("ocirc",  new Character('\u00f4'));//244
    ENTITIES.put("otilde", new Character('\u00f5'));//245
    ENTITIES.put("ouml",   new Character('\u00f6'));//246
    ENTITIES.put("oslash", new Character('\u00f8'));//248
    ENTITIES.put("uacute", new Character('\u00fa'));//250
    ENTITIES.put("ucirc",  new Character('\u00fb'));//251
    ENTITIES.put("ugrave", new Character('\u00f9'));//249
    ENTITIES.put("uuml",   new Character('\u00fc'));//252
    ENTITIES.put("yacute", new Character('\u00fd'));//253
    ENTITIES.put("thorn",  new Character('\u00fe'));//254
    ENTITIES.put("yuml",   new Character('\u00ff'));//255
  }

  /**
   * Any result of zero or less marks the reference as invalid. A failed numeric parse returns -1,
   * and adding one for the '#' makes it 0. A failed name lookup stays at -1. An index at or past
   * the end of ts lands in the catch below.
   */
  public HtmlEntityParser(StringBuffer ts, int gf) {

    try {

      // For "#38;", parseNumeric reads two characters, which gives 38 and value '&'. It then
      // counts the ';' to get 3, and the '#' makes the length 4.
      if (ts.charAt(gf) == '#') // &#063; format
        length = parseNumeric(ts, gf+1) + 1;

      else                      // &lt; format
        length = parseName (ts, gf);

    } catch (StringIndexOutOfBoundsException e) {

      // charAt throws this when gf is not inside ts. Setting -1 keeps isValid false rather than
      // letting the exception reach the caller.
      length = -1;

    }
  }

  public boolean isValid() {

    // Both 0 and -1 are used as failure marks, so the test must be <= 0 and not == -1.
    if (length <= 0) return false;
    else             return true;
  }

  /**
   * This is meaningful only when isValid is true. After a failed numeric parse, value keeps its
   * default '\0'.
   */
  public char getValue() {

    return value;
  }

  public int getLength() {

    return length;
  }

  private int parseNumeric(StringBuffer ts, int gf) {

    int digits = 0;

    for (
      int i = gf;
      i < ts.length() && $178.$550(ts.charAt(i));
      ++i
    ) digits++;

    // A run longer than three characters is rejected before parsing, so parseInt only ever sees at
    // most three characters.
    if (digits > 3) return -1;

    String entityNumberString = ts.toString().substring(gf, gf + digits);

    int entityNumber = 0;

    try {

      entityNumber = Integer.parseInt(entityNumberString);

    } catch (NumberFormatException e) {

      return -1;
    }

    // Only 0 to 255 are accepted, so the cast to char below always fits within the single-byte
    // range covered by the name table.
    if (entityNumber > 255) return -1;

    // The semicolon is optional. "#38x" still succeeds with length 3, because the 'x' is not
    // counted.
    if (gf + digits < ts.length() && ts.charAt(gf + digits) == ';') digits++;

    value = (char)entityNumber;

    return digits;
  }

  private int parseName(StringBuffer ts, int gf) {

    int digits = 0;
    char entityChar;

    for (int i = gf; i < ts.length() && $178.$546(entityChar = ts.charAt(i)); ++i)
      digits++;

    // The name is every character, from gf onward, that $178.$546 accepts. Whatever follows the
    // name is left for the semicolon check.
    value = lookup(ts.toString().substring(gf, gf + digits));

    // lookup returns '\0' for an unknown name. None of the table's entries maps to '\0', so that
    // value safely signals failure.
    if (value == '\0') return -1;

    if (gf + digits < ts.length() && ts.charAt(gf + digits) == ';') digits++;

    return digits;
  }

  private char lookup(String entityName) {

    // Hashtable returns null for an absent key, and that null is turned into the '\0' sentinel
    // below.
    Character C = (Character) ENTITIES.get(entityName);

    if (C == null) {

      return '\0';
    }

    return C.charValue();
  }
}
