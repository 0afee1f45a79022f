/*
 * Decodes one character entity, starting at a given index of a buffer, into a single char and the
 * number of characters it spans. The constructor takes the numeric path when the first character
 * is '#' and the named path otherwise. Both paths set value and return a count, which the
 * constructor stores as length. Callers build one parser per entity, check isValid, then read
 * getValue and getLength. The name table is the only shared state, and it is filled once and only
 * read afterwards.
 */
package itm.nr.parse;

import itm.nr.util.Utils;

import java.util.Hashtable;

/**
 * Character entity parser.  Parses through the character entity and returns 
 * the parsed entity and its length in characters through getValue() and getLength().
 */
public class EntityParser {

  /**
   * Lookup table for HTML character entity names.
   */
  private static Hashtable entities = new Hashtable();
  static {
      // Keys are case-sensitive, so the upper- and lower-case spellings of a name are separate
      // entries with different values; every value fits in one byte, matching the numeric limit of
      // 255.
      entities.put("quot", new Character('\"'));
      entities.put("amp", new Character('&'));
      entities.put("lt", new Character('<'));
      entities.put("gt", new Character('>'));
      entities.put("copy", new Character((char)169));
      entities.put("reg", new Character((char)174));
      entities.put("Agrave", new Character((char)192));
      entities.put("Aacute", new Character((char)193));
      entities.put("Acirc", new Character((char)194));
      entities.put("Atilde", new Character((char)195));
      entities.put("Auml", new Character((char)196));
      entities.put("Aring", new Character((char)197));
      entities.put("AElig", new Character((char)198));
      entities.put("Ccedil", new Character((char)199));
      entities.put("Egrave", new Character((char)200));
      entities.put("Eacute", new Character((char)201));
      entities.put("Ecirc", new Character((char)202));
      entities.put("Euml", new Character((char)203));
      entities.put("Igrave", new Character((char)204));
      entities.put("Iacute", new Character((char)205));
      entities.put("Icirc", new Character((char)206));
      entities.put("Iuml", new Character((char)207));
      entities.put("ETH", new Character((char)208));
      entities.put("Ntilde", new Character((char)209));
      entities.put("Ograve", new Character((char)210));
      entities.put("Oacute", new Character((char)211));
      entities.put("Ocirc", new Character((char)212));
      entities.put("Otilde", new Character((char)213));
      entities.put("Ouml", new Character((char)214));
      entities.put("Oslash", new Character((char)216));
      entities.put("Ugrave", new Character((char)217));
      entities.put("Uacute", new Character((char)218));
      entities.put("Ucirc", new Character((char)219));
      entities.put("Uuml", new Character((char)220));
      entities.put("Yacute", new Character((char)221));
      entities.put("THORN", new Character((char)222));
      entities.put("szlig", new Character((char)223));
      entities.put("agrave", new Character((char)224));
      entities.put("aacute", new Character((char)225));
      entities.put("acirc", new Character((char)226));
      entities.put("atilde", new Character((char)227));
      entities.put("auml", new Character((char)228));
      entities.put("aring", new Character((char)229));
      entities.put("aelig", new Character((char)230));
      entities.put("ccedil", new Character((char)231));
      entities.put("egrave", new Character((char)232));
      entities.put("eacute", new Character((char)233));
      entities.put("ecirc", new Character((char)234));
      entities.put("euml", new Character((char)235));
      entities.put("igrave", new Character((char)236));
      entities.put("iacute", new Character((char)237));
      entities.put("icirc", new Character((char)238));
      entities.put("iuml", new Character((char)239));
      entities.put("eth", new Character((char)240));
      entities.put("ntilde", new Character((char)241));
      entities.put("oacute", new Character((char)243));
      entities.put("ograve", new Character((char)242));
      entities.put("ocirc", new Character((char)244));
      entities.put("otilde", new Character((char)245));
      entities.put("ouml", new Character((char)246));
      entities.put("oslash", new Character((char)248));
      entities.put("uacute", new Character((char)250));
      entities.put("ucirc", new Character((char)251));
      entities.put("ugrave", new Character((char)249));
      entities.put("uuml", new Character((char)252));
      entities.put("yacute", new Character((char)253));
      entities.put("thorn", new Character((char)254));
      entities.put("yuml", new Character((char)255));
  }

  /**
   * Both are set during construction; value only carries a meaningful result when isValid returns
   * true.
   */
  private char value;
  private int length;

  /**
   * Create an entity parser for the given character sequence.
   * @param buf characters to parse.
   * @param start start index of entity parse.
   */
  public EntityParser(StringBuffer buf, int start) {
      try {
        char first = buf.charAt(start);
          if (first == '#') {
              // The +1 counts the '#'. A numeric failure returns -1, so length becomes 0 and
              // isValid rejects it; with "#65;" at start, the digits plus ';' give 3 and length is
              // 4.
              length = parseNumeric(buf, start + 1) + 1;
          } else {
              length = parseNamed(buf, start);
          }
      } catch (StringIndexOutOfBoundsException e) {
          // A start index at or past the end of the buffer lands here and marks the parse invalid.
          length = -1;
      }
  }

  /**
   * Return true if the value of the parse was a valid character entity.
   */
  public boolean isValid() {
      // Zero comes from a failed numeric parse and -1 from the other failures, so both are
      // rejected.
      if (length <= 0) {
          return false;
      }
      return true;
  }

  /**
   * Return the character value of the entity.
   */
  public char getValue() {
      return value;
  }

  /**
   * Return the length of the entity in the input, counted from the start index.
   */
  public int getLength() {
      return length;
  }

  /**
   * Parse up to three decimal digits followed by an optional ';'.
   */
  private int parseNumeric(StringBuffer buf, int start) {
      int count = 0;

      // count the digits
      for (int i = start; i < buf.length(); i++) {
          if (Utils.isDigit(buf.charAt(i))) {
              count++;
          } else {
              break;
          }
      }
      // Rejecting more than three digits before conversion also keeps parseInt well within int
      // range.
      if (count > 3) {
          return -1;
      }
      String digits = buf.toString().substring(start, start + count);
      int val;
      try {
          // With no digits the string is empty and parseInt throws, so a lone "#" or "#;" is
          // rejected here.
          val = Integer.parseInt(digits);
      } catch (NumberFormatException e) {
          return -1;
      }

      // verify within character range
      if (val > 255) {
          // Three digits allow up to 999, so 256 through 999 are turned away.
          return -1;
      }

      // optional ;
      if (start + count < buf.length() && buf.charAt(start+count) == ';') {
          // The semicolon is counted but not required: "#65" and "#65;" give the same value, with
          // total lengths 3 and 4.
          count++;
      }

      value = (char)val;
      return count;
  }

  private int parseNamed(StringBuffer buf, int start) {
      char c;
      int count = 0;

      // collect the entity name
      for (int i = start; i < buf.length(); i++) {
          // The name is the run of characters accepted by Utils.isLetter; the scan ends at the
          // first one it rejects.
          if (Utils.isLetter(c = buf.charAt(i))) {
              count++;
          } else {
              break;
          }
      }

      // lookup name
      value = lookup(buf.toString().substring(start, start + count));
      // No table entry maps to 0, so a zero from lookup always means the name is not in the table.
      if (value == 0) {
          return -1;
      }

      // optional ;
      if (start + count < buf.length() && buf.charAt(start+count) == ';') {
          // For "amp;" the name gives 3 and the ';' makes 4; unlike the numeric path, the
          // constructor adds nothing for a leading character.
          count++;
      }

      return count;
  }

  private char lookup(String name) {
      // The match is exact, so "AMP" or "Amp" are not found.
      Character c = (Character)entities.get(name);
      if (c == null) {
          return 0;
      } else {
          return c.charValue();
      }
  }
}
