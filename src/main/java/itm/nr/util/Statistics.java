/*
 * Keeps one class-wide table of status strings keyed by the label constants below; put overwrites
 * any earlier value for a key.
 */
package itm.nr.util;

import java.util.Hashtable;

public class Statistics 
{
	public static final String UP_SINCE = "Up since";

	public static final String NUMBER_OF_SEARCHERS = "Number of searchers";

	public static final String NUMBER_OF_SEARCH_CONNECTIONS = "Number of search connections";

	public static final String VERSION = "Version";

	public static final String AVERAGE_WAIT_FOR_SEARCHER = "Average wait for searcher";

	private static Hashtable values = new Hashtable();

	public static void put(String key, String value)
	{
		values.put(key, value);
	}

	/**
	 * Returns the table itself, so callers see later puts.
	 */
	public static Hashtable getValues()
	{
		return values;
	}
}
