/*
 * Turns characters from super.$1651 into lowercase word tokens, taken only from text inside
 * parentheses. Callers call $1213 repeatedly until atEnd turns true. Outside parentheses, tabs are
 * skipped, a '/' skips to the end of the line and a '%' skips a line. In either skip, a '{' skips
 * up to its matching '}'. The fields current, previous and older form a sliding window of recent
 * characters, and readToken makes its decisions from that window. The offset field counts consumed
 * characters and is compared against super.$1648 to detect the end of the input.
 */
package itm.nr.parse;

import itm.nr.util.$104;
import itm.nr.util.$169;
import itm.nr.util.$306;
import itm.nr.util.$42;

import java.io.EOFException;
import java.io.IOException;

public class PsLexer
extends $332 {

  // Instance variables ---------------------------------------------

  private int count;
  private boolean ready = false;
  /**
   * This is set by $1213 on '('. It is cleared by readToken at ')', by the "nc" and "laserwriter"
   * checks, and when a read fails.
   */
  private boolean inParen = false;
  private boolean escaped;
  /**
   * After each read, previous holds the newest character and older holds the one before it. Both
   * readToken and the skip methods overwrite current.
   */
  public char current;
  public char older;
  public char previous;
  public char spare;
  public int  braceDepth;
  public long mark;
  /**
   * This counts every character read by any method. The skip methods set atEnd once it reaches
   * super.$1648 - 1.
   */
  public long offset;
  public boolean atEnd = false;
  /**
   * While this is false, a skip method is consuming input, and the '/', '%' and '(' tests in $1213
   * are not applied.
   */
  public boolean scanning = true;
  public StringBuffer spareToken;
  public StringBuffer token;

  // Constructors ---------------------------------------------------

  public PsLexer($169 options) {
  }

  public PsLexer() {

  }

  // Public Methods -------------------------------------------------

  public void $1212(int frequency, $20 proxy)
  throws IOException {

    int counter = 0;
    int streamOffset = 0;
    int currentCount = 0;
    int totalCount = 0;
    char current;
    $42 location = new $42();
    location.$135 = 0;

    try {

      // The loop reads until $430 throws EOFException, then hands location to proxy.$49 exactly
      // once. Any other IOException propagates unchanged.
      loop:
      while (true) {

        try {

          current = super.$1651.$430();
          ++totalCount;

        } catch (EOFException e) {

          proxy.$49(location);
          break loop;
        }

        // streamOffset is never changed, so $136 simply mirrors $431() while reading.
        location.$136 = super.$1651.$431() - streamOffset;
      }

    } catch (IOException e) {

      throw e;
    }

    // proxy.$49 has already received location before this point, so this later value of $136 is
    // the character count.
    location.$136 = totalCount;
  }

  /**
   * If readToken returns an empty token while inParen is false, the group was abandoned and
   * scanning resumes. If a read fails, atEnd is set and an empty token is returned.
   */
  public StringBuffer $1213() {

    int count = 0;

    while (!atEnd) {

      if (inParen) {

        token = readToken();

        if (inParen || token.length() > 0)
          return token;
      }

      try {

        // Every input character is lowercased, so tests such as the "laserwriter" match ignore the
        // case of the source text.
        current = Character.toLowerCase(super.$1651.$430());
        older = previous;
        previous = current;
        offset += 1;

      } catch (IOException e) {

        atEnd = true;
        token = new StringBuffer();
        break;

      }

      if (current == '\t' && scanning) {

        continue;
      }

      // No continue follows, so the '%' and '(' tests below check the character that ended the
      // skip.
      if (current == '/' && scanning) {

        scanning = false;
        skipComment();
        braceDepth = 0;
      }

      if (current == '%' && scanning) {

        scanning = false;
        skipLine();
        continue;
      }

      // Blanking previous and older makes readToken start as if a space came before the
      // parenthesis.
      if (current == '(' && !inParen && scanning) {

        previous = ' ';
        older = previous;
        inParen = true;
        count++;
      }
    }

    return token;
  }

  /**
   * state never leaves 10 without a return, so a token is produced only through the return
   * statements.
   */
  private StringBuffer readToken() {

    int state = 10;
    int count = 0;
    int escapeFlag = 0;
    char current = ' ';
    int delimiter = 32;
    char escape = '\\';
    token = new StringBuffer();

    while (state == 10) {

      try {

        current = Character.toLowerCase(super.$1651.$430());
        offset += 1;
        count += 1;

        if (current == '\t')
          continue;

        // escapeFlag tracks the sequence backslash, '3', '2', then one more non-space character,
        // blanking each one. For "\32a", all four characters become spaces. The next non-space
        // character then resets the flag to 0. While the flag is above zero, most early returns
        // are suppressed.
        if (current == escape) {

          current = ' ';
          ++escapeFlag;
        }

        if (current == '3' && escapeFlag == 1) {

          current = ' ';
          ++escapeFlag;
        }

        if (current == '2' && escapeFlag == 2) {

          current = ' ';
          ++escapeFlag;
        }

        if (current != escape && current != ' '
        & escapeFlag == 3) {

          current = ' ';
          ++escapeFlag;
        }

        if (current != ' ' && escapeFlag == 4) {

          escapeFlag = 0;
        }

        // count is 3 here, so older and previous are the first two characters inside the
        // parenthesis. For "(nc x)" the group is dropped with an empty token.
        if (older == 'n'
        && previous == 'c' && current == ' '
        && count == 3) {

          inParen = false;
          state = 0;
          return new StringBuffer();
        }

        // At the twelfth character, a token of exactly "laserwriter" drops the group in the same
        // way.
        if (count == 12) {

          String laserwriter = token.toString();

          if (laserwriter.equals("laserwriter".toString())) {

            inParen = false;
            state = 0;
            return new StringBuffer();
          }
        }

        older = previous;
        previous = current;

      } catch (IOException e) {

        inParen = false;
        token = new StringBuffer("%%trailer");
        return token;

      }

      // Found end delimiter. Look for
      // the token (or part of it) between
      // the older and the delimiter.

      if (current == ')' && state == 10) {

        int flag = 0;
        int space = 32;
        inParen = false;

        if (
          older == '.' ||
          older == ',' ||
          older == '-' ||
          older == ':' ||
          older == ';'
        ) {
          older = ' ';
        }
        current = older;
        token.append(current);
        return token;
      }

      // The token begins with older unless older is punctuation or a space. If previous is a
      // separator, the token ends as a single character, unless an escape sequence is active.
      if (token.length() == 0) {

        if (
          older != '\'' &&
          older != '*' &&
          older != '"' &&
          older != '.' &&
          older != ',' &&
          older != ':' &&
          older != ';' &&
          older != '(' &&
          older != ')' &&
          older != '/' &&
          older != '+' &&
          older != '-' &&
          older != '_' &&
          older != '%' &&
          older != '=' &&
          older != '{' &&
          older != '}' &&
          older != '[' &&
          older != ']' &&
          older != ' '
        ) {

          if ((previous == '\'' || previous == '*')
            || previous == '"'
            || previous == ','
            || previous == ':'
            || previous == ';'
            || older == '/'
            || previous == '+'
            || previous == '='
            || previous == '%'
            || previous == '['
            || previous == ']'
            || previous == ' ') {

            previous = ' ';
            token.append(older);

            if ((escapeFlag > 0) == false)
              return token;

          } else {

            token.append(older);
          }
        }

        continue;
      }

      // Separator characters in previous are first normalised to a space. A space in older then
      // ends the token.
      if (token.length() >= 1) {

        if (previous == '*'
          || previous == '"'
          || previous == '\n'
          || previous == ','
          || previous == ':'
          || previous == ';'
          || previous == '+'
          || previous == '='
          || older == '{'
          || older == '}'
          || previous == '%'
          || previous == '['
          || previous == ']'
          || previous == '?'
          || previous == '!'
          || previous == '#'
          || previous == '^'
          || previous == '|') {
          previous = ' ';
        }

        if (
          older == ' ' &&
          escapeFlag == 0
        ) {

          return token;

        } else if (
          $104.$291(previous) &&
          (
            older == '\'' ||
            older == '-' ||
            older == '_' ||
            older == '.'
          )
        ) {

          // ' - _ and . are kept inside a word only when $104.$291 accepts the character that
          // follows them.
          token.append(older);
          continue;

        } else if (
          $104.$291(older)
        ) {

          if (
            previous == '-' ||
            previous == '_' ||
            previous == '.'
          ) {

            token.append(older);
            continue;

          } else if (
            previous == ' '
          ) {

            token.append(older);

            if ((escapeFlag > 0) == false)
              return token;

          } else if (
            $104.$291(previous)
          ) {

            token.append(older);
            continue;

          } else {

            // Append the character in either case.

            token.append(older);
            continue;
          }

        } else if (
          (
            older == '-' &&
            previous == '-'
          ) ||
          (
            older == '_' &&
            previous == '_'
          ) ||
          (
            older == '.' &&
            previous == '.'
          )
        ) {

          // Previous two characters repeated.
          continue;

        } else if (
          (
            previous == '-' ||
            previous == '_' ||
            previous == '.'
          ) &&
          $104.$291(previous)
        ) {

          token.append(older);
          continue;

        } else if (
          $104.$292(older)
        ) {

          if (
            $104.$291(previous)
          ) {

            token.append(older);
            continue;

          } else if ((escapeFlag > 0) == false) {

            return token;
          }
        }
      }
    }

    // Check for trailer.
    if (offset >= super.$1648 - 1) {

      inParen = false;
      token = new StringBuffer("%%trailer");
      atEnd = true;
    }

    return token;
  }

  /**
   * Stops at '\n', '\f', '\r', or once more than 2047 characters have been read, so after 2048
   * characters at most. Reaching the end offset only sets flags, so the rest of the iteration
   * still runs.
   */
  private void skipComment() {

    int length = 0;
    token = new StringBuffer();

    while (!scanning) {

      try {

        current = Character.toLowerCase(super.$1651.$430());
        offset += 1;
        length += 1;

        if (offset >= super.$1648 - 1) {

          token = new StringBuffer();
          atEnd = true;
          scanning = true;
        }

        if (current == '\t') {

          continue;
        }

      } catch (IOException e) {

        scanning = true;
        atEnd = true;
        token = new StringBuffer();
        return;

      }

      if (current == '\n'
      || current == '\n'
      || current == '\f'
      || current == '\r'
      || length > 2047) {

        scanning = true;
      }

      if (current == '{') {

        braceDepth = 1;
        skipBraces();
      }
    }
  }

  /**
   * The caller must set braceDepth to 1 first. For "a{b}c}" the method returns right after the
   * final '}'.
   */
  private void skipBraces() {

    while (braceDepth > 0) {

      try {

        current = Character.toLowerCase(super.$1651.$430());
        offset += 1;

        if (offset >= super.$1648 - 1) {

          token = new StringBuffer();
          atEnd = true;
          scanning = true;
          break;
        }

        if (current == '\t') {

          continue;
        }

      } catch (IOException e) {

        braceDepth = 0;
        scanning = true;
        atEnd = true;
        token = new StringBuffer();
        return;

      }

      if (current == '{') { braceDepth++;
      }

      if (current == '}') { braceDepth--;
      }
    }
  }

  /**
   * Unlike skipComment, this method breaks out at once when the end offset is reached.
   */
  private void skipLine() {

    int length = 0;

    while (!scanning) {

      try {

        current = Character.toLowerCase(super.$1651.$430());
        offset += 1;
        length += 1;

        if (offset >= super.$1648 - 1) {

          token = new StringBuffer();
          atEnd = true;
          scanning = true;
          break;
        }

        if (current == '\t') {

          continue;
        }

      } catch (IOException e) {

        scanning = true;
        atEnd = true;
        token = new StringBuffer();
        return;

      }

      if (current == '\n'
      || current == '\n'
      || current == '\f'
      || current == '\r'
      || length > 2047) {

        scanning = true;
      }

      if (current == '{') {

        braceDepth = 1;
        skipBraces();
      }
    }
  }

  /**
   * Each call returns a fresh $306, and no reference to it is kept.
   */
  public $306 $1209() {
    return new $306();
  }
}
