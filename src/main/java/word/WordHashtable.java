/*
 * Counts string occurrences: a first sighting stores a new Word whose counter already starts at 1,
 * and later sightings increment that Word. total() counts every addWord call, while size() counts
 * distinct strings.
 */
package word;

import java.util.Enumeration;
import java.util.Hashtable;

public class WordHashtable
{
  private Hashtable hash;
  private int totalWords;

  public WordHashtable() {
    hash = new Hashtable();
    totalWords = 0;
  }

  public final synchronized int addWord(String str) {
    Word word = (Word)hash.get(str);
    if(word == null)
      hash.put(str, new Word(str));
    else
      word.incCount();
    // E.g. adding a, b, a gives total 3, size 2 and a count of 2 for a.
    return ++totalWords;
  }

  public final synchronized boolean contains(String str) {
    return (hash.get(str) == null) ? false : true;
  }

  public final synchronized Word getWord(String str) {
    return (Word)hash.get(str);
  }

  public synchronized Enumeration elements() {
    return new WordHashtableEnumerator(hash);
  }

  public final synchronized int total() {
    return totalWords;
  }

  public final synchronized int size() {
    return hash.size();
  }
}
