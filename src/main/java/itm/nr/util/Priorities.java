package itm.nr.util;

/**
 *	This class stores the priorities assigned to various threads. <p>
 *
 *	Example:
 *
 *	<pre>
 *	Thread.currentThread().setPriority( Priorities.PRIORITY_1 );
 *	</pre>
 *
 *	@see			java.lang.Thread
 */
public class Priorities 
{

	/**
	 * Predefined priority levels
	 */
	private static int PRIORITY_HIGH			= 6;
	/**
	 * 5 equals Thread.NORM_PRIORITY. 6 and 4 sit one step either side, all within the 1–10 range.
	 */
	private static int PRIORITY_MEDIUM		= 5;
	private static int PRIORITY_LOW			= 4;

	/**
	 * Various priorities for various threads.
	 */
	public static int PRIORITY_1		= PRIORITY_HIGH;
	/**
	 * These are public static but not final, so an assignment elsewhere changes what later readers
	 * get. Each copies a level value once, when the class is initialized.
	 */
	public static int PRIORITY_2		= PRIORITY_HIGH;
	public static int PRIORITY_3		= PRIORITY_MEDIUM;
	public static int PRIORITY_4		= PRIORITY_MEDIUM;
	public static int PRIORITY_5		= PRIORITY_MEDIUM;
	public static int PRIORITY_6		= PRIORITY_MEDIUM;
	public static int PRIORITY_7		= PRIORITY_MEDIUM;
	public static int PRIORITY_8		= PRIORITY_MEDIUM;
	public static int PRIORITY_9		= PRIORITY_MEDIUM;
	public static int PRIORITY_10		= PRIORITY_MEDIUM;
	public static int PRIORITY_11		= PRIORITY_MEDIUM;
	public static int PRIORITY_12		= PRIORITY_MEDIUM;
	public static int PRIORITY_13		= PRIORITY_LOW;
	public static int PRIORITY_14		= PRIORITY_LOW;

}
