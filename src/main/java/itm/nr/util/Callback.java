package itm.nr.util;

/**
 * A callback to be scheduled in a delayed callback.
 */
public interface Callback {

    /**
     * Called on the DelayedCallback thread once the delay ends.
     */
    public void invoke();

}
