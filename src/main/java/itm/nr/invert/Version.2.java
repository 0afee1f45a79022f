package itm.nr.invert;

/**
 * The number is a compile-time constant, returned unchanged on every call.
 */
public class Version {

	/**
	 * Provides the version number of the current distribution.
	 */
	
	public static int getVersion() { return 987; }
}
