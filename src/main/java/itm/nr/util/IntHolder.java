package itm.nr.util;

/**
 * Mutable int holder that CompressInt and its callers pass to get back a decoded value or a
 * position they move forward.
 */
public class IntHolder {

  public int intvalue;

  public IntHolder() {
  }

  public IntHolder(int value) {
    intvalue = value;
  }

}
