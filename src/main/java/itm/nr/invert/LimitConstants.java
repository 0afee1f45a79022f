package itm.nr.invert;

public interface LimitConstants {
	final int SMALL_LIMIT = 30000;
	final int LARGE_LIMIT = 50000;
	final int MAGIC_62 = 62;
	final int KIND_1 = 1;
	final int KIND_2 = 2;
	/**
	 * KIND_2 and KIND_2B share the value 2, so they cannot be told apart.
	 */
	final int KIND_2B = 2;
	final int KIND_3 = 3;
	final int KIND_4 = 4;
	final int KIND_5 = 5;
}
