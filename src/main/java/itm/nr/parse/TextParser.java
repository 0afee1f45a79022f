/*
 * Parses plain text for DocumentReader. readWord returns the next space-separated word, readInto
 * cuts the input into Segment items at runs of two or more line breaks, and finish builds the
 * ResultDocument. With a lexicon loaded, finish first reads lines up to charLimit characters. It
 * stores values from lines that start with a lexicon key as user fields, queues fragments in
 * pending and appends unmatched lines to content. It then copies the rest of the input with
 * whitespace runs shortened.
 */
package itm.nr.parse;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ResultDocument;
import itm.nr.util.UserEntry;
import itm.nr.util.FieldMap;
import itm.nr.util.Config;
import itm.nr.util.Segment;
import itm.nr.util.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class TextParser extends AbstractDocument
{
   /**
    * Loaded once, by the first TextParser built, and shared by all instances. It stays null if
    * loading throws, and loading is not retried; null makes finish skip lexicon matching and
    * readInto start at the beginning.
    */
   protected static UserEntries lexicon = null;
   private static boolean firstUse = true;
   /**
    * Lines gathered by collectWords for emitWords; it is static, so all instances share it and
    * finish clears it before each use.
    */
   private static Vector words = new Vector();
   private StringBuffer wordBuffer; 
   private int charLimit = Config.charLimit();
   private int maxValueLength = Config.getUdmveLength();

   public TextParser(FieldMap parseContext)
   {
      super(parseContext);
      if (firstUse)
      {  firstUse = false;
         try { lexicon = new UserEntries(DatabaseCatalog.getPath(DatabaseCatalog.getIndexingName()), "Text"); } catch (IOException e)
         { }
      }
   }

   /**
    * Skips relative to index, which only readRaw advances. Example: index 100, startPos
    * 90, moveBy 30 gives adjust 20, so the skip resumes at 100 and moves 20 more.
    */
   public void skip(int startPos, int moveBy) throws IOException
   {
      if (startPos + moveBy < index)
         super.skip (startPos, 0);
      else if (startPos < index)
      {  int adjust = moveBy - (index - startPos);
         super.skip(index, adjust);
      }
      else
         super.skip (startPos, moveBy);
   }

   /**
    * Skips leading spaces, gathers non-space characters and keeps only the first 62. It stops at
    * the next space, which it consumes, or when chunk reaches length; EOFException ends the word
    * with what was gathered.
    */
   public StringBuffer readWord() throws IOException
   {
      buffer.setLength(0);
      if (chunk >= length)
         return buffer;
      char c = ' ';
      try
      {
         c = readChar(); chunk++;
         while (Character.isSpace(c) && chunk < length)
         {  c = readChar();
            chunk++;
         }
         while (!Character.isSpace(c) && chunk < length)
         {
            if (buffer.length() < 62)
               buffer.append(c);
            c = readChar();
            chunk++;
         }
      }
      catch (EOFException e) { }
      // The loops stop when chunk reaches length before appending the last character read.
      // Example: with "ab" left, 'a' is read, then 'b' makes chunk equal length, so 'b' is added
      // here.
      if (chunk == length && !Character.isSpace(c))
      {
         if (buffer.length() < 62)
            buffer.append(c);
      }
      return buffer;
   }

   /**
    * Cuts the input into Segment items separated by two or more line breaks, with \r\n counting as
    * one break. Any other character, even a blank one, resets the count, so a line of spaces does
    * not separate items.
    */
   public void readInto (int recordDefinition, ParsedDocument doc) throws IOException
   {
      Segment item = new Segment();
      // Record definition 3 yields one item covering all available input.
      if (recordDefinition == 3) // PostScript
      {
         item.offset = 0;
         item.size = source.length();
         doc.addItem(item);
         return;
      }
      char c;
      char prevc = 0;
      int newLines = 0;
      int pos = 0;
      boolean textStart = false;
      if (lexicon != null)
         source.seek(charLimit);

      while (true)
      {
         try
           { c = readChar(); }
         catch (EOFException e1)
         {
                // At end of input the last item runs to the current position, and is added only if
                // it has non-blank text.
                if (textStart)
                {
                    item.offset=pos;
                    item.size=source.position()-pos;
                    doc.addItem(item);
                }
                return;
         }
         switch (c)
         {
             case '\r':
                 newLines++;
                 break;
             case '\n':
                 if (prevc != '\r')
                     newLines++;
                 break;
             default:
                 if (textStart && newLines >= 2)
                 {
                     // The size stops one short of source.position(), leaving out the character
                     // just read. The line breaks therefore stay in this item, and that character
                     // starts the next one at pos.
                     item.offset=pos;
                     item.size=source.position()-1-pos;
                     doc.addItem(item);
                     pos += item.size;
                     textStart = false;
                 }
                 newLines = 0;
                 // Only non-skippable characters mark the start of an item's text.
                 if (!Utils.isBlank(c))
                     textStart = true;
         }
         prevc = c;
      }
   }

   public ResultDocument finish() throws IOException
   {
      result.clear();
      int contentLen = 0;
      if (lexicon != null)
      {
         words.removeAllElements();
         collectWords(); emitWords();
         contentLen = result.getContent().length();
      }
      // The loop in readRemainder starts at the length of content built from the lexicon, so that
      // content reduces how many more characters are read.
      readRemainder(contentLen);
      return result;
   }

   /**
    * Collects lines, each ending at a line break or past internalMaxSize, until charLimit characters
    * have been kept.
    */
   private void collectWords()
   {
      StringBuffer word;
      char c;
      boolean returned; int numWords = 0;
      boolean nonSpaceFound;
      int wordLen, offset, len;

// cull consecutive spaces and accumulate words

      for (offset = 0; offset < charLimit; )
      {
            word = new StringBuffer();
            try
            {
               // Leading whitespace is skipped and not counted, and the first kept character is
               // not counted in offset either.
               do { c = readRaw(); } while (Character.isSpace(c) && offset < charLimit);
               if (offset < charLimit) word.append(c);
               wordLen = 0;
               nonSpaceFound = returned = true;
               try
               {
                  // Inside a line, a run of whitespace keeps only its first character. Example: "
                  // Foo   bar\n" collects "Foo bar\n", which is trimmed below to "Foo bar", and
                  // adds 7 to offset.
                  while (c != '\r' && c != '\n' && wordLen <= internalMaxSize && offset < charLimit)
                  { c = readRaw();
                    boolean notSpace = !Character.isSpace(c);
                    if (nonSpaceFound || notSpace)
                        {
                            word.append(c);
                            offset++; wordLen++;
                        }
                        nonSpaceFound = notSpace;
                    }
                }
              finally
              {
                 // keep what was read of the word, without trailing spaces
                 len = word.length();
                 for (int i = len - 1; i >= 0; i--)
                     if (!Character.isSpace(word.charAt(i)))
                     {  word.setLength(i+1);
                        break;
                     }

                 if (word.length() > 0)
                     words.addElement(word);
              }
            }
            catch (java.io.IOException e) { break; }
      }
   }

// scan the lexicon for entries matching each word

   private void emitWords()
   {
      pending.removeAllElements();
      String term;
      for (int i = 0; i < words.size(); i++)
         {
            term = ((StringBuffer) words.elementAt(i)).toString();
            if (!matchWord(term)) result.appendContent(new StringBuffer(term).append(" ").toString());
            lexicon.rewind();
         }
      }

   /**
    * The first entry whose key prefixes the term, ignoring case, wins. entryIndex is that entry's
    * zero-based index and is used as the insert position in content.
    */
   private boolean matchWord(String term)
   {
      int entryIndex = -1;

      String lcTerm = term.toLowerCase();
      while (lexicon.hasMoreElements())
      {  UserEntry entry = (UserEntry) lexicon.nextElement();
         String key = entry.key().toLowerCase();
         entryIndex++;

         // Example: key "to:" and term "To:alice" match, giving remainder "alice" in the term's
         // own case. A term equal to its key returns true with no field or fragment.
         if (lcTerm.startsWith(key))
            {
               if (term.length() != key.length())
               {
                  String remainder = term.substring(key.length());
                  if (entry.takesValue())
                  {
                      // Example: with maxValueLength 8, a 10-character remainder inserts only its
                      // first 8 characters.
                      if (remainder.length() > maxValueLength)
                          result.setUserField(entryIndex, remainder.substring(0,maxValueLength));
                      else
                        result.setUserField(entryIndex, remainder);
                  }
                  // This runs before emitWords rewinds the lexicon, so lexicon.current() is still the
                  // matched entry.
                  if (entry.keepsText()) addClassifiedWord(term, remainder);
               }
               return true;
               }
            }
      // An unmatched line becomes a fragment of kind 0 without options, or of kind 1 with them;
      // emitWords also appends it to content.
      if (options == null) pending.addElement(makeFragment((char) 0, term));
      else
       pending.addElement(makeFragment((char) 1, term));
      return false;
   }

   /**
    * Without options the whole term is queued as kind 0. With options, a field number above 1 for
    * the matched entry becomes the fragment's kind, and Config.isFieldsAreContent also queues the
    * remainder as kind 1. DocumentReader.next puts the kind in front of each part.
    */
   private void addClassifiedWord(String term, String remainder)
   {
      if (options == null)
      {
         pending.addElement(makeFragment((char) 0, term));
         return;
      }
      byte typeCode = options.fieldNumber(lexicon.current());
      if (typeCode > 1) pending.addElement(makeFragment((char) typeCode, remainder));
      if (Config.isFieldsAreContent())
         pending.addElement(makeFragment((char) 1, remainder));
   }

   private TextChunk makeFragment(char kind, String word)
   {
      int len = word.length();
      StringBuffer buf = new StringBuffer(len+1);
      for (int i = 0; i < len; i++)
         buf.append(CharMap.map(word.charAt(i)));
      return new TextChunk(buf, kind);
   }

   /**
    * Each pass appends one character, or for whitespace its first character plus the next
    * non-space one. Example: "a   b" gives "a", then " b". An IOException ends the copy.
    */
   private void readRemainder(int startPos)
   {
      char c;
      for (int i = startPos; i < initialSize - 1; i++)
      {
         try
         {
            c = readChar();
            if (Character.isSpace(c))
            {
               result.appendContent(c);
               do { c = readChar(); } while (Character.isSpace(c));
            }
         }
         catch (IOException e) { return; }
         result.appendContent(c);
      }
   }

   public StringBuffer newBuffer()
   {
      return new StringBuffer();
   }

   private char readRaw() throws IOException, EOFException
   {
   /*
    * read a raw character, without character filtering, and count it
    */
      char c = source.read();
      index++;
      return c;
   }

   private char readChar() throws IOException, EOFException
   {
   /*
    * read a character from the document source and normalize it
    */
      return CharMap.map(source.read());
    }
}
