/*
 * Runs a daemon thread, started by its own constructor, that sweeps one directory forever. Each
 * pass deletes .htm or .HTM files whose name begins with a millisecond timestamp that is at least
 * the expiry age old, then sleeps for the wakeup interval.
 */
package itm.nr.util;

import java.io.File;
import java.io.IOException;

/** Execute in background.  Periodically wakes up and deletes old files
from the specified directory.
*/
public class FileExpiryThread extends Thread {

    private File directory;
    private long sleepMillis, expiryMillis;

    public FileExpiryThread(String directory,
                            int wakeupMinutes,
                            long expiryMinutes,
                            int priority)
      throws IOException {

        this.directory = new File(directory);
        if (!this.directory.isDirectory()) {
            throw new IOException(directory + " is not a directory");
        }
        // This is computed in int arithmetic before widening, so 60 minutes gives 3,600,000 ms,
        // but values above 35791 minutes overflow.
        sleepMillis = wakeupMinutes * 1000 * 60;
        // expiryMinutes is a long, so this multiplies in long arithmetic; 1440 gives 86,400,000
        // ms.
        expiryMillis = expiryMinutes * 1000 * 60;
        setDaemon(true);
        setPriority(priority);
        // A path that is not a directory throws before any thread starts.
        start();
    }

    public void run() {
        while (true) {
            String[] filenames = directory.list();
            long now = System.currentTimeMillis();
            // list() returns null when the directory cannot be read, and then that pass deletes
            // nothing.
            for (int i=0; filenames != null && i<filenames.length; i++) {
                if (filenames[i].endsWith(".htm") || filenames[i].endsWith(".HTM")) {
                    int underscore;
                    // file names start with their creation time, followed by '_'
                    if ((underscore = filenames[i].indexOf('_')) >= 1) {
                        String time = filenames[i].substring(0,underscore);
                        try {
                            // A non-numeric prefix throws and the file is kept. With a 60-minute
                            // expiry, "1000_a.htm" is deleted once now reaches 3,601,000.
                            long t = Long.parseLong(time);
                            if (now - t >= expiryMillis) {
                                (new File(directory.toString(),filenames[i])).delete();
                            }
                        }
                        catch (NumberFormatException e) {}
                    }
                }
            }
            // An interrupt only cuts the sleep short, and the sweep loop carries on.
            try { sleep(sleepMillis); }
            catch (InterruptedException e) {}
        }
    }

}
