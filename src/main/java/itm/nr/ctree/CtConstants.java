/*
 * Collects fixed numeric values (sizes, limits, small integers, shifts, bit masks and flags) as
 * interface constants that any implementing class can use unqualified.
 */
package itm.nr.ctree;

   /** The interface CtConstants defines constants
    * used by the ct-tools.
    */

public interface CtConstants {

	int BUFFER_SIZE_512 = 512;
	int LIMIT_500000 = 500000;
	int SIZE_2048 = 2048;
 	int VALUE_0 = 0;
 	int VALUE_1 = 1;
 	int VALUE_2 = 2;
 	int VALUE_3 = 3;
 	short SHORT_0 = 0;
 	short SHORT_1 = 1;
 	int ZERO = 0;
 	int ONE = 1;
 	int MASK_63 = 0x3f;
 	int MASK_62 = 0x3e;
 	int SHIFT_8 = 8;
 	int FLAG_0 = 0;
	int FLAG_1 = 0x01;
 	int SIZE_4096 = 4096;
 	
 	int LIMIT_10000 = 10000;
}
