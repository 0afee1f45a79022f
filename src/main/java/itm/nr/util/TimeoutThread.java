package itm.nr.util;

/**
 * Thread that calls its owner's event handler after
 * a specified timeout period.
 */
public class TimeoutThread extends Thread {
    
    private int seconds;
    private TimeoutListener listener;

    /**
     * Construct a TimeoutThread with the specified timeout (in
     * seconds), priority, and event handler owner.
     */
    public TimeoutThread(TimeoutListener listener, int seconds, int priority) {
        this.seconds = seconds;
        this.listener = listener;
        setDaemon(true);
        setPriority(priority);
        // The thread starts itself, so the countdown begins at construction. As a daemon it does
        // not keep the JVM alive.
        start();
    }

    public void run() {
        
        // sleep for the specified time
        try {
            // An interrupt ends the wait early, and onTimeout still runs.
            Thread.sleep(seconds * 1000);
        }
        catch (InterruptedException e) {
        }

        // call owner's timeout event handler
        listener.onTimeout();
    }
}
