package itm.nr.util;

/** a default implementation (invisible) */
public class ProgressAdapter extends ProgressCallback {

  /**
   * The body is empty, so every progress report is dropped.
   */
  public void update(int current, int max) {
  }

}
