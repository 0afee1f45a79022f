package itm.nr.util;

/**
 * Object for supporting delayed callbacks.  Instruments a thread to launch
 * a callback after a predetermined amount of time (specified by a delay).
 */
public class DelayedCallback extends Thread {

    private int delaySeconds;
    private Callback callback;

/**
 * Constructs a delayed callback.
 * @param callback the callback object
 * @param delaySeconds the number of seconds to delay before invoking the
 * callback
 * @param priority the priority for the thread
 */
    public DelayedCallback(final Callback callback, final int delaySeconds,
            final int priority) {
        this.delaySeconds = delaySeconds;
        this.callback = callback;

        // Daemon, so a pending callback does not keep the JVM alive.
        setDaemon(true);
        setPriority(priority);

        // The thread starts here; calling start again would throw IllegalThreadStateException.
        start();
    }

/**
 * Start the thread that launches the callback; normally this should not
 * be called.
 */
    public void run() {
        try {
            // An interrupt ends the wait early and the callback still runs.
            Thread.sleep(delaySeconds * 1000);
        } catch (InterruptedException x) {
        }
        // Runs on this thread, not on the creating one.
        callback.invoke();
    }

}
