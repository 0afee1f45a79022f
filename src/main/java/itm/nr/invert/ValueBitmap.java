/*
 * Extends $240 with set algebra over 256 positions: the 32 bytes of $1266 hold one bit per
 * position, and $1269 holds a byte value for each position. Each of intersect, subtract, union and
 * exclusiveOr writes into this instance from two inputs, sets the high nibble of $1264 from them,
 * and rebuilds $1263 from both inputs' $859 bits. readSum totals the values of an entry read from
 * a file.
 */
package itm.nr.invert;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ValueBitmap extends $240 {
	public ValueBitmap() {
		super();
	}

	public ValueBitmap(ValueBitmap p) {
		super(p);
	}

	public ValueBitmap intersect(ValueBitmap first,
	                             ValueBitmap second) {
		int j;
		byte i;
		byte result;
		
		// When either input has flag 0x20, $1268 takes the smaller nonzero value and flags 0x40
		// and 0x10 are dropped.
		result = (byte)((first.$1264 | second.$1264) & 0xf0);
		if ((result & 0x20) != 0) {
			$1268 = minNonZero(first.$1268, second.$1268);
			result &= ~0x40;
			result &= ~0x10;
		}
		// Position 8*i+j is bit j of byte i, so bit 3 of byte 1 is position 11.
		for (i = 0; i < 32; i++) {
			$1266[i] = (byte)(first.$1266[i] & second.$1266[i]);
			if ($1266[i] != 0) {
				for (j = 0; j < 8; j++) {
					if ((($1266[i] >>> j) & 1) != 0) {
						$1269[8*i+j] = minNonZero(first.$1269[8*i+j], second.$1269[8*i+j]);
					}
				}
			}
		}
		$861();
		$1264 |= result;
		$1263 = (byte) (first.$859() | second.$859());
		// Bits 0x4 and 0x8 never carry over from the inputs.
		$1263 &= ~0xc;
		return this;
	}
	
	public ValueBitmap subtract(ValueBitmap first,
	                            ValueBitmap second) {
		int j;
		byte i;
		byte result;
		
		result = (byte)(first.$1264 & (~second.$1264));
		// This bitmap keeps its own low nibble and takes the high nibble from first.
		$1264 &= 0xf;
		$1264 |= (byte) (first.$1264 & 0xf0);
		if (($1264 & 0x20) != 0) {
			$1268 = first.$1268;
		}
		for (i = 0; i < 32; i++) {
			// Only positions set in first and clear in second survive, keeping first's values.
			$1266[i] = (byte)(first.$1266[i] & (~second.$1266[i]));
			if ($1266[i] != 0) {
				for (j = 0; j < 8; j++) {
					if ((($1266[i] >>> j) & 1) != 0) {
						$1269[8*i+j] = first.$1269[8*i+j];
					}
				}
			}
		}
		$861();
		$1263 = (byte) (first.$859() | second.$859());
		$1263 &= ~0xc;
		return this;
	}

	public ValueBitmap union(ValueBitmap first,
	                         ValueBitmap second) {
		int j;
		byte i;
		byte result;
		int index;
		
		result = (byte)((first.$1264 | second.$1264) & 
				0xf0);
		if ((result & 0x20) != 0) {
			$1268 = maxNonZero(first.$1268, second.$1268);
			result &= ~0x40;
			result &= ~0x10;
		}
		for (i = 0; i < 32; i++) {
			$1266[i] = (byte)(first.$1266[i] | second.$1266[i]);
			if ($1266[i] != 0) {
				for (j = 0; j < 8; j++) {
					index = 8*i+j;
					if ((($1266[i] >>> j) & 1) != 0) {
						// A position set in one input keeps that input's value; set in both,
						// maxNonZero gives 0 if either is 0, else the larger, so 3 and 7 give 7.
						if ((((second.$1266[i] >>> j) & 1)) == 0) {
							$1269[index] = first.$1269[index];
						} else if ((((first.$1266[i] >>> j) & 1)) == 0) {
							$1269[index] = second.$1269[index];
						} else {
							$1269[index] = maxNonZero(first.$1269[index], second.$1269[index]);
						}
					}
				}
			}
		}
		
		$861();
		$1264 |= result;
		$1263 = (byte) (first.$859() | second.$859());
		$1263 &= ~0xc;
		return this;
	}

	public ValueBitmap exclusiveOr(ValueBitmap first,
	                               ValueBitmap second) {
		int j;
		byte i;
		byte result;
		
		result = (byte)(first.$1264 & (~second.$1264));
		$1264 &= 0xf;
		$1264 |= (byte) (first.$1264 & 0xf0);
		for (i = 0; i < 32; i++) {
			$1266[i] = (byte)(first.$1266[i] ^ second.$1266[i]);
			if ($1266[i] != 0) {
				for (j = 0; j < 8; j++) {
					if ((($1266[i] >>> j) & 1) != 0) {
						// A position set in exactly one input copies that input's value.
						if ((((first.$1266[i] >>> j) & 1)) != 0) {
							$1269[8*i+j] = first.$1269[8*i+j];
						} else {
							$1269[8*i+j] = second.$1269[8*i+j];
						}
					}
				}
			}
		}
		$861();
		$1263 = (byte) (first.$859() | second.$859());
		$1263 &= ~0xc;
		return this;
	}
	
	public void clear() {
		super.$864();
		$1268 = 0;
	}
	/**
	 * For positions set at 2, 5 and 9, r = 2 returns 5.
	 */
	public short findPosition(short r) {
		short result;
		short i;
		
		result = 0;
		// position of the r-th set entry, or 256 if there are fewer
		for (i = 0; i < 256; i++) {
			if ($871(i)) {
				result++;
			}
			if (result == r) {
				break;
			}
		}
		return i;
	}
	/**
	 * No limit is kept: getLimit returns 0 and setLimit ignores its argument.
	 */
	public short getLimit() {
		return 0;
	}
	public void setLimit(short i) {
	}
	public static byte minNonZero(byte arg1, byte arg2) {
		byte result;
		
		// The smaller wins unless it is zero, then the other: (0,5) gives 5, (3,5) gives 3.
		result = (byte) (arg1 < arg2 ? arg1 : arg2);
		if (result == 0) {
			if (arg1 != 0) {
				result = arg1;
			} else {
				result = arg2;
			}
		}
		return result;
	}
	public static int minNonZero(int arg1, int arg2) {
		int result;
		
		result = (arg1 < arg2 ? arg1 : arg2);
		if (result == 0) {
			if (arg1 != 0) {
				result = arg1;
			} else {
				result = arg2;
			}
		}
		return result;
	}
	
	// a zero argument yields zero
	public static byte maxNonZero(byte arg1, byte arg2) {
		byte result;
			
		result = (byte) (arg1 > arg2 ? arg1 : arg2);
		if (arg1 == 0) {
			result = arg1;
		} else if (arg2 == 0) {
			result = arg2;
		}
		return result;
	}
		
	// a zero argument yields zero
	public static int maxNonZero(int arg1, int arg2) {
		int result;
			
		result = (arg1 > arg2 ? arg1 : arg2);
		if (arg1 == 0) {
			result = arg1;
		} else if (arg2 == 0) {
			result = arg2;
		}
		return result;
	}
	
	protected int getDefault() {
		return 0;
	}
	
	public int readSum(RandomAccessFile input) throws IOException  {
		byte i;
		int j;
		int result;
		ValueBitmap tmp;
		byte b;
		
		result = 0;
		tmp = new ValueBitmap();
		do {
			// Entries are read until one has bit 2 of $1263 set; only that last entry is summed.
			tmp.$867(input);
		} while ((tmp.$1263 & 2) == 0);
		
		// Without flag 0x20, the signed byte values of all set positions are added; with it, $1268
		// is the result.
		if ((tmp.$1264 & 0x20) == 0) {
			for (i = 0; i < 32; i++) {
				b = tmp.$1266[i];
				for (j = 0; j < 8; j++) {
					if ((((b >>> j) & 1)) != 0) {
						result += tmp.$1269[8*i + j];
					}
				}
			}
		} else {
			result = tmp.$1268;
		}
		// When $860 has 0x10, $868() further bytes are skipped so the file is left past this
		// record.
		if ((tmp.$860() & 0x10) != 0) {
			input.skipBytes(tmp.$868());
		}
		
		return result;
	}
	
	protected void initDefaults() {
	}
	
}
