package itm.nr.invert;

/**
*  This stores the constant values used by the inverter classes.
*/
public interface InvertConstants {
	public static final int MAX_TERMS_PER_RUN = 30000;
	public static final int BUFFER_SIZE = 50000;
    public static final int KEY_BUFFER_SIZE = 62;
	public static final int ONE = 1;
	public static final int TWO = ONE+ONE;
	public static final int TWO_B = TWO;
	public static final int THREE = TWO+ONE;
	public static final int FOUR = TWO_B+TWO_B;
	/**
	 * FIVE also sizes the scratch buffers, so a compact integer must encode in five bytes.
	 */
	public static final int FIVE = FOUR+ONE;
}
