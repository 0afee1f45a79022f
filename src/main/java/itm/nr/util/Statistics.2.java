package itm.nr.util;

import java.util.Hashtable;

/**
 * Holds static statistics, entered as Strings in a table.
 */
public class Statistics {

/**
 * Stat key for the time that the application came up.
 */
    public static final String UP_SINCE = "Up since";

/**
 * Stat key for the number of searchers.
 */
    public static final String SEARCHER_COUNT = "Number of searchers";

/**
 * Stat key for the number of search connections.
 */
    public static final String SEARCH_CONNECTION_COUNT = "Number of search connections";

/**
 * Stat key for the current version of the application.
 */
    public static final String VERSION = "Version";

/**
 * Stat key for the average wait for a searcher.
 */
    public static final String AVERAGE_SEARCHER_WAIT = "Average wait for searcher";

    /**
     * One table shared by the whole process. Hashtable synchronizes each call and throws
     * NullPointerException for a null key or value.
     */
    private static Hashtable stats = new Hashtable();

/**
 * Puts or sets a statistic.
 * @param key name of the property being set
 * @param value the description of the present state of the property
 */
    public static void put(final String key, final String value) {
        // An existing key is overwritten.
        stats.put(key, value);
    }

/**
 * Returns the statistics table as it is.
 */
    public static Hashtable getStats() {
        // Returns the table itself, so changes made through it reach every user.
        return stats;
    }

}
