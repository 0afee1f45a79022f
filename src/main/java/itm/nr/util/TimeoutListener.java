package itm.nr.util;

/**
 * Callback for TimeoutThread. onTimeout runs on that thread, not on the thread that created it.
 */
public interface TimeoutListener {

  /**
   * Invoked when a timeout event occurs.
   */
  public void onTimeout();
}
