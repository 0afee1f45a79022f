/*
 * Keeps Word objects sorted by their strings, using binary search to find each insert point and
 * merging counts when a string is already present; the indexed variant also records a WordInDoc on
 * the stored Word.
 */
package word;

import java.util.Enumeration;
import java.util.Vector;

public class WordVector extends Vector
{
  public WordVector() {
    super();
  }

  public WordVector(int initialCapacity) {
    super(initialCapacity);
  }

  public final void addWordHashtable(WordHashtable hash) {
    Enumeration enumeration = hash.elements();
    while(enumeration.hasMoreElements())
      addWord((Word)enumeration.nextElement());
  }

  public final void addWordHashtable(WordHashtable hash, int docIndex) {
    hash.total();
    Enumeration enumeration = hash.elements();
    while(enumeration.hasMoreElements())
      addWord((Word)enumeration.nextElement(), docIndex);
  }

  protected final synchronized void addWord(Word wordToAdd) {
    // A document index of -1 means no document entry is recorded.
    addWord(wordToAdd, -1);
  }

  protected final synchronized void addWord(Word wordToAdd, int docIndex) {
    String stringToAdd = wordToAdd.word();
    //// make a binary search
    int current = 0;
    int compare = 0;
    // The search window lies strictly between low and high, so starting at -1 and size() covers
    // every index.
    int low = -1;
    int high = size();
    // log(n) search
    if(high > 0) {
      do {
        current = (high + low) >> 1;
        String currentStringInVector = ((Word)elementAt(current)).word();
        if((compare = stringToAdd.compareTo(currentStringInVector)) == 0) {
          ((Word)elementAt(current)).incCount(wordToAdd.count());
          if(docIndex >= 0) // if doc add
            ((Word)elementAt(current)).addDoc(docIndex, wordToAdd.count());
          return;
        }
        else if(compare < 0)
          high = current;
        else
          low = current;
      } while(low < high - 1);
    }
    // insert before or after if not found
    if(compare > 0)
      current++;
    Word newWord = new Word(stringToAdd);
    // A new Word already counts 1, so adding count minus one copies the source count.
    newWord.incCount(wordToAdd.count() - 1);
    insertElementAt(newWord, current);
    if(docIndex >= 0) // if doc add
      newWord.addDoc(docIndex, wordToAdd.count());
  }
}
