/*
 * Holds one distinct string with an occurrence counter that starts at 1, and a growing list of
 * WordInDoc entries with per-document counts; every method that changes or reads the counter or
 * list is synchronized on the instance.
 */
package word;

import java.util.Vector;

public class Word
{
  protected String wordString;
  protected int counter;
  protected Vector docTable;

  public Word(String word)
  {
    wordString = word;
    counter = 1;
    docTable = new Vector();
  }


  public final synchronized int incCount() {
    return ++counter;
  }

  public final synchronized int incCount(int amount) {
    // Amounts of zero or less are ignored, so the counter only grows; e.g. counter 1 plus amount 4
    // gives 5.
    return (amount > 0) ? (counter += amount) : counter;
  }

  public final synchronized int addDoc(int docNum, int wordCount) {
    docTable.addElement(new WordInDoc(docNum, wordCount));
    return docTable.size();
  }

  public final synchronized int addWordInDoc(WordInDoc wordInDoc) {
    docTable.addElement(wordInDoc);
    return docTable.size();
  }

  public final String word() {
    return wordString;
  }

  public final synchronized int count() {
    return counter;
  }

  /**
   * Returns the field itself, so callers share and can change the same Vector.
   */
  public final Vector docArray() {
    return docTable;
  }
}
