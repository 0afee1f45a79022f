package itm.nr.invert;

public interface LimitConstants {
	final int MAX_TERMS_PER_RUN = 30000;
	final int BUFFER_SIZE = 50000;
	final int KEY_BUFFER_SIZE = 62;
	final int ONE = 1;
	final int TWO = 2;
	/**
	 * TWO and TWO_B share the value 2, so they cannot be told apart.
	 */
	final int TWO_B = 2;
	final int THREE = 3;
	final int FOUR = 4;
	final int FIVE = 5;
}
