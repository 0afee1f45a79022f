package itm.nr.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * An object that logs according to a daily basis; keeps one file per day of
 * the week, so only 7 days worth of logged messages are kept; a day's file is
 * replaced when that day of the week comes round again.
 */
public class DailyLog {

    private String baseName;
    private boolean keepOpen;
    /**
     * Day of week, 0 for Sunday to 6, indexing dayNames. Set at construction, so the first write
     * on that same day appends to the existing file.
     */
    private int lastDay;
    private RandomAccessFile file;
    /**
     * Default is FLAG_CONSOLE only; file logging needs FLAG_FILE.
     */
    private int flags = 1;

/**
 * Standard configuration.
 * @param baseName the file used as the base for logging; the actual file
 * will be <baseName>.<DOW>, where DOW is the name of the day-of-week (all
 * day names are three-letter, lower-case mnemonics:  sun, mon, tue, wed,
 * thu, fri, sat).
 */
    public DailyLog(final String baseName) {
        this.baseName = baseName;
        lastDay = new Date().getDay();
    }

    public void finalize() {
        close();
    }

    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException x) {
            }
            file = null;
        }
    }

/**
 * Sets the keep open flag.
 */
    public void setKeepOpen(final boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

/**
 * Returns the keep open flag.
 */
    public boolean isKeepOpen() {
        return keepOpen;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public void log(final String msg) {
        final String s = new Date().toString() + ":" + msg;

        if ((flags & FLAG_CONSOLE) != 0) {
            System.out.println(s);
        }

        if ((flags & FLAG_FILE) != 0) {
            boolean openToAppend = false;
            final int day = new Date().getDay();
            // A new day closes the current file, and that day's file from last week is replaced
            // rather than appended to.
            if (day != lastDay) {
                close();
                lastDay = day;
            } else {
                openToAppend = true;
            }

            if (file == null) {
                if (!openToAppend) {
                    // The result of delete is ignored; if it fails, the file opens without a seek
                    // and writing starts at offset 0 over old content.
                    new File(baseName + "." + dayNames[day]).delete();
                }

                try {
                    file = new RandomAccessFile(baseName + "." + dayNames[day],
                            "rw");
                    if (openToAppend) {
                        // On the same day the file is reopened at its end so earlier entries
                        // survive.
                        file.seek(file.length());
                    }
                } catch (IOException x) {
                    // Open and write failures are dropped and the file copy of the message is
                    // lost; the console copy, if enabled, was already printed.
                    return;
                }
            }

            try {
                // One date-stamped line per entry, ended with CR LF; writeBytes keeps only the low
                // byte of each char.
                file.writeBytes(s + "\r\n");
            } catch (IOException x) {
                return;
            }
        }
    }

    private static String[] dayNames = {
        "sun",
        "mon",
        "tue",
        "wed",
        "thu",
        "fri",
        "sat"
    };

/**
 * Flag bit value that writes the log to the console.
 */
    public static final int FLAG_CONSOLE = 1;

/**
 * Flag bit value that writes the log to a file.
 */
    public static final int FLAG_FILE = 2;

}
