package itm.nr.parse;

import itm.nr.catalog.Catalog;
import itm.nr.util.CharClass;
import itm.nr.util.ParseContext;
import itm.nr.util.Settings;
import itm.nr.util.Span;
import itm.nr.util.WordEntry;
import itm.nr.util.WordResult;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Text scanner that decomposes words against a dictionary table.
 */
public class DictionaryScanner extends TextScanner {

  /**
   * Shared by every scanner; it stays null when the dictionary cannot be loaded.
   */
  protected static WordTable wordTable = null;
  private static boolean needsLoad = true;

  /**
   * Shared by all instances; parse() empties it before each collection.
   */
  private static Vector words = new Vector();

  /**
   * Maximum characters to use from text. 
   */
  private int charLimit = Settings.textLimit();
  private int maxSuffix = Settings.suffixLimit();

  private StringBuffer spare;

  public DictionaryScanner(ParseContext context) {
    super(context);
    if (needsLoad) {
      try {
        // The flag is cleared before loading, so a failed load is never retried and all scanners
        // run without a dictionary.
        needsLoad = false;
        wordTable = new WordTable(Catalog.openResource(Catalog.textResourceName()), "Text");
      } catch (IOException ex) {
        // no dictionary; scanning proceeds without it
      }
    }
  }

  /**
   * Seek to the given span of text.
   * @param location location of the span of text in the character source.
   * @param length span of text to seek.
   */
  public void seekTo(int location, int length) throws IOException {
    // Only the part at or after charsRead is passed on. For example, with charsRead 10, location 6
    // and length 8, it seeks to 10 with length 4.
    if (location + length < super.charsRead) {
      // span lies entirely before the read point
      super.seekTo(location, 0);
    } else if (location < super.charsRead) {
      length -= super.charsRead - location;
      super.seekTo(super.charsRead, length);
    } else {
      super.seekTo(location, length);
    }
  }

  /**
   * Read a raw word - returns word as found in text.
   */
  public StringBuffer readWord() throws IOException {
    super.word.setLength(0);

    if (super.pos >= super.textLength ) {
      return super.word;
    }

    char c = ' ';
    try {
      // position until next non-whitespace
      c = nextChar();
      ++super.pos;
      while (Character.isSpace(c) && super.pos < super.textLength) {
        c = nextChar();
        ++super.pos;
      }

      // add each character from the input to the buffer
      while (!Character.isSpace(c) && super.pos < super.textLength) {
        // Characters beyond the cap are still consumed but dropped from the word.
        if (super.word.length() < 62) {
          // limit word characters to improve performance
          super.word.append(c);
        }
        c = nextChar();
        ++super.pos;
      }
    } catch (EOFException e) {
      // ignore
    } catch (IOException e) {
      throw e;
    }

    // The loop stops once pos reaches textLength with the last character read but not yet
    // appended.
    if (super.pos == super.textLength && !Character.isSpace(c)
      && super.word.length() < 62) {
      // EOF - check last character
      super.word.append(c);
    }

    return super.word;
  }

  /**
   * Return spans of well-formed text.
   * @param breaks breaking rule.
   */
  public void readSpans(int breaks, SpanSink sink) throws IOException {
    boolean content = false;

    Span span = new Span();

    // Break rule 3 emits the whole input as a single span.
    if (breaks == 3) {
      span.start = 0;
      span.length = input.size();
      sink.accept(span);
      return;
    }

    char last = 0;

    int breaksCount = 0;
    int start = 0;

    if (wordTable != null) {
      input.mark(charLimit);
    }
    while (true) {
      char c;
      try {
        c = nextChar();
      } catch (EOFException e) {
        break;
      }
      // "\r\n" counts as one break, and a lone '\r' or '\n' counts as one. Any other character,
      // including a space, resets the count.
      if (c == '\r') {
        ++breaksCount;
      } else if (c == '\n') {
        if (last != '\r') ++breaksCount;
      } else {

        // Two or more breaks end a span, but only if it saw a non-blank character. Blank runs are
        // not emitted and merge into the next span.
        if (content && breaksCount >= 2) {
          span.start = start;
          // The minus 1 leaves out the character just read, which starts the next span. For
          // example, start 0 and position 12 give length 11.
          span.length = (input.position() - 1 - start);
          sink.accept(span);
          start += span.length;
          content = false;
        }
        breaksCount = 0;

        if (!CharClass.isBlank(c)) {
          content = true;
        }
      }
      last = c;
    }

    // do last span
    if (content) {
      span.start = start;
      // No extra character was read here, so there is no minus 1.
      span.length = (input.position() - start);
      sink.accept(span);
    }
  }

  /**
   * Returns processed text as series of word spans.
   */
  public WordResult parse() throws IOException {
    result.clear();
    int end = 0;
    // Without a dictionary nothing is matched, and fillRest starts from 0.
    if (wordTable != null) {
      words.removeAllElements();
      collectWords();
      matchAll();
      end = result.text().length();
    }
    fillRest(end);
    return result;
  }

  /**
   * Collect lines of raw text, with runs of whitespace collapsed, into the word list.
   */
  private void collectWords() {
    int rounds = 0;
    while (rounds < charLimit) {
      StringBuffer buf = new StringBuffer();
      char c;
      try {
        do {
          c = nextRaw();
        }
        while (Character.isSpace(c) && rounds < charLimit);
        if (rounds < charLimit) {
          buf.append(c);
        }
        int count = 0;
        boolean last = true;
        boolean content = true;
        // A line ends at CR or LF, after more than maxWordChars characters, or at charLimit.
        // Inside it, only the first character of each whitespace run is kept.
        while (c != '\r' && c != '\n' && count <= super.maxWordChars
          && rounds < charLimit) {
          c = nextRaw();
          content = !Character.isSpace(c);
          if (last || content) {
            buf.append(c);
            ++rounds;
            ++count;
          }
          last = content;
        }
      } catch (IOException ex) {
        return;
      } finally {
        // Runs even when an IOException, including EOFException, ends the read, so a final partial
        // line is still trimmed and kept.
        for (int i = buf.length() - 1; i >= 0; --i) {
          if (!Character.isSpace(buf.charAt(i))) {
            buf.setLength(i + 1);
            break;
          }
        }
        if (buf.length() > 0) {
          words.addElement(buf);
        }
      }
    }


  }

  /**
   * Match all words in words collection.
   */
  private void matchAll() {
    segments.removeAllElements();
    for (int i = 0; i < words.size(); i++) {
      StringBuffer word = (StringBuffer) words.elementAt(i);
      String wordstr = word.toString();
      if (!matchDictionary(wordstr)) {
        result.appendWord(wordstr + " ");
      }
      // Rewinding after each word makes the next match scan from the first entry.
      wordTable.rewind();
    }
  }

  /**
   * Find the first dictionary entry that is a prefix of the word.
   * @param word word to decompose.  
   * @return true if a match was found.
   */
  private boolean matchDictionary(String word) {
    int index = -1;
    String wordKey = word.toLowerCase();
    while (wordTable.hasMoreElements()) {
      WordEntry entry = (WordEntry)wordTable.nextElement();
      String wordEntry = entry.getWord().toLowerCase();
      // Zero-based ordinal of the entry being examined; it is passed to addPart on a match.
      index++;
      // Case-insensitive prefix test; the first entry in table order wins, not the longest.
      if (wordKey.startsWith(wordEntry) ) {
        if (word.length() == wordEntry.length()) {
          // exact match
          return true;
        }
        String tail = word.substring(wordEntry.length());
        if (entry.keepsRemainder()) {
          // An overlong tail is cut to maxSuffix characters; with maxSuffix 5, "abcdefg" becomes
          // "abcde".
          if (tail.length() > this.maxSuffix) {
            tail = tail.substring(0, this.maxSuffix);
          }
          result.addPart(index, tail);
        }

        if (entry.hasVariants()) {
          addVariant(word, tail);
        }
        return true;
      }
    }

    // An unmatched word becomes a kind-0 token without rules, kind 1 with them; matchAll also
    // appends it to the result.
    if (super.rules == null) {
      segments.addElement(makeToken((char)0, word));
      return false;
    }

    segments.addElement(makeToken((char)1, word));
    return false;
  }

  /**
   * Add variant form.
   * @param word bare word
   * @param tail remainder of the word after the dictionary entry
   */
  private void addVariant(String word, String tail) {
    if (super.rules == null) {
      // no rules so allow everything
      segments.addElement(makeToken((char)0, word));
      return;
    }

    // get form from rule stack
    byte type = super.rules.kindOf(wordTable.currentPosition());
    // The rule kind is looked up at the table position just after the matching entry.
    if (type > 1) {
      segments.addElement(makeToken((char)type, tail));
    }
    if (Settings.extraEnabled()) segments.addElement(makeToken((char)1, tail));
  }

  private Token makeToken(char kind, String word) {
    int length = word.length();
    StringBuffer token = new StringBuffer(length + 1);
    for (int i = 0; i < length; i++) {
      token.append(CharUtil.normalize(word.charAt(i)));
    }
    return new Token(token, kind);
  }

  private void fillRest(int end) {
    // append the remaining characters, keeping only the first of each whitespace run
    for (int i = end; i  < super.wordCount - 1; ++i) {
      try {
        char c = nextChar();
        if (Character.isSpace(c)) {
          result.appendChar(c);
          do {
            c = nextChar();
          }
          while (Character.isSpace(c));
        }
        result.appendChar(c);
      } catch (IOException e) {
        break;
      }
    }
  }

  /**
   * Allocate a buffer type for words.
   */
  public StringBuffer newBuffer() {
    return new StringBuffer();
  }

  /**
   * Read the next raw character.
   */
  private char nextRaw() throws IOException, EOFException {
    char c = input.readChar();
    // Only nextRaw advances charsRead; seekTo splits spans against that count.
    ++charsRead;
    return c;
  }

  /**
   * Read the next decoded character.
   */
  private char nextChar() throws IOException, EOFException {
    return CharUtil.normalize(input.readChar());
  }

}
