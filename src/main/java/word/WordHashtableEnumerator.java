/*
 * Wraps the table's value enumeration so callers receive the stored Word objects. Once it is
 * exhausted, it throws NoSuchElementException instead of relying on the inner enumeration.
 */
package word;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

class WordHashtableEnumerator implements Enumeration
{
  /* package */ WordHashtableEnumerator(Hashtable hash) {
    this.hash = hash;
    // Created once here, so each new pass needs a new enumerator.
    enumeration = this.hash.elements();
  }

  public boolean hasMoreElements() {
    return enumeration.hasMoreElements();
  }

  public Object nextElement() {
    if(!enumeration.hasMoreElements())
      throw new NoSuchElementException("WordHashtableEnumerator");
    return enumeration.nextElement();
  }

  private Hashtable hash;
  private Enumeration enumeration;
}
