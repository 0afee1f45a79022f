/*
 * Checked exception DocPath throws for out-of-range path or value lengths.
 */
package itm.nr.util;

public class PathException extends Exception {

  public PathException() {
    super();
  }

  public PathException(String s) {
    super(s);
  }

}
