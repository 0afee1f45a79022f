/*
 * Pairs a document index with a word's count in that document; the stream constructor reads each
 * field as a two-byte unsigned char, so values read that way lie in 0 to 65535.
 */
package word;

import java.io.DataInputStream;
import java.io.IOException;

public class WordInDoc
{
  public int  docIndex;
  public int wordCount;

  public WordInDoc(int docIndex, int wordCount) {
    this.docIndex = docIndex;
    this.wordCount = wordCount;
  }

  //// for reading
  public WordInDoc(DataInputStream in) throws IOException {
    docIndex  = (int)in.readChar();
    wordCount = (int)in.readChar();
  }
}
