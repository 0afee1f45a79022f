package itm.nr.util;

/** a default implementation (invisible) */
public class ProgressAdapter extends $273 {

  /**
   * The body is empty, so every progress report is dropped.
   */
  public void $871(int current, int max) {
  }

}
