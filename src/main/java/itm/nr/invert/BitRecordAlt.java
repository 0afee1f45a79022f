package itm.nr.invert;

import itm.nr.util.$314;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class implements a bitset that uses a dynamic bit vector technique to
 * reduce the size of the bitset as much as possible. A hierarchical vector of
 * bits is used to represent the set itself.
 * 
 * The set is capable of storing entries for values in the range (0, 255).
 * 
 * Also supported are: a collateral array indexed by the set value a collateral
 * integer value (initialized to zero)
 * 
 * 256 bits 32 bytes total
 * 
 * 8 32 4 4 4 4 8
 * 
 */

public class BitRecordAlt implements $10 {
	/**
	 * header bits 0-3 flag non-empty 64-item groups, groupBits flag non-empty itemBits bytes, and
	 * itemBits holds one bit per item; the three must agree.
	 */
	private short setCount;
	private int recordCount; // adjusted by clients
	public byte flags;
	public byte header;
	public byte[] groupBits;
	public byte[] itemBits;
	public long value;
	public int sum; // sum of the item lengths, or a single stored value
					// when header bit 0x20 is set
	public byte[] lengths;
	private static byte[] scratch = new byte[5];
	private static final byte[] ZEROS = new byte[256];
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(301); // 255
																			// max
																			// data
																			// +
																			// up
																			// to
																			// 46
																			// writes
																			// of
																			// 1
																			// byte
																			// data
																			// +
																			// 4
																			// int
																			// +
																			// 4
																			// int
																			// +
																			// 8
																			// int
																			// counts
																			// +
																			// header

	static private byte[] BIT_MASKS = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20,
			0x40, (byte) 0x80 };

	public BitRecordAlt() {
		groupBits = new byte[4];
		itemBits = new byte[32];
		lengths = new byte[256];
	}

	/**
	 * The arrays are copied, so changes to the copy do not reach other.
	 */
	public BitRecordAlt(BitRecordAlt other) {
		setCount = other.setCount;
		flags = other.flags;
		header = other.header;
		value = other.value;
		recordCount = other.recordCount;
		sum = other.sum;
		groupBits = new byte[4];
		itemBits = new byte[32];
		lengths = new byte[256];
		System.arraycopy(other.groupBits, 0, groupBits, 0, 4);
		System.arraycopy(other.itemBits, 0, itemBits, 0, 32); // length in
		// bytes...
		for (int i = 0; i < 256; i++)
			lengths[i] = other.lengths[i];
	}

	@Override
	public int getHeaderBits() {
		return (header & 0xF0) + (flags << 8);
	}

	@Override
	public byte getFlags() {
		return flags;
	}

	@Override
	public void setHeaderHighBits(byte bits) {
		header |= (byte) (bits & 0xF0);
	}

	@Override
	public void addFlags(byte bits) {
		flags |= bits;
	}

	@Override
	public short getCount() {
		return setCount;
	}

	@Override
	public short countRange(short bottom, short top) {
		short rtnCount = 0;
		// Counts members from bottom to top, both included.
		for (short i = bottom; i <= top; i++)
			if (containsItem(i))
				rtnCount++;
		return rtnCount;
	}

	@Override
	public void incrementCount() {
		setCount++;
	}

	@Override
	public short nextItem(short lastItem) {
		// Start from -1 to scan from item 0; -1 is returned when nothing follows.
		short j = lastItem;

		for (j = (short) (j + 1); j < 256; j++)
			if (containsItem(j))
				break;

		if (j == 256)
			j = -1;

		return j;
	}

	@Override
	public void addItem(short item) {
		// recount() must follow, since containsItem() tests header and groupBits before itemBits.
		itemBits[(short) ((item >>> 3) & 31)] |= BIT_MASKS[(short) (item & 7)];
		recount();
	}

	@Override
	public void removeItem(short item) {
		if (containsItem(item)) {
			itemBits[(short) ((item >>> 3) & 31)] &= ~BIT_MASKS[(short) (item & 7)];
			recount();
		}
	}

	@Override
	public boolean containsItem(short item) {
		// Example: item 200 gives group 3, bit 1 of groupBits[3] and bit 0 of itemBits[25].
		short l = (short) ((item >>> 6) & 3);
		// two bytes lookups
		if ((header & BIT_MASKS[l]) == 0)
			return false;
		// three bytes lookups
		if ((groupBits[l] & BIT_MASKS[(short) ((item >>> 3) & 7)]) == 0)
			return false;
		// at least four bytes lookups
		if ((itemBits[(short) ((item >>> 3) & 31)] & BIT_MASKS[(short) (item & 7)]) == 0)
			return false;
		return true;
	}

	@Override
	public void dump() {
		System.out.println("h=" + (short) (header & 0xF) + " ");
		for (int l = 0; l < 4; l++)
			System.out.print("" + (short) groupBits[l] + " ");
		System.out.println("");
		for (int l = 0; l < 32; l++)
			System.out.print("" + (short) itemBits[l] + " ");
		System.out.println("");
	}

	public void read(DataInput input) throws IOException {
		// recordCount is not reset by clear(), so it grows by one per group or item byte read.
		clear();
		header = input.readByte();
		if ((header & 0x80) != 0)
			flags = input.readByte();
		value = (header & 0x10) != 0 ? $314.$1149(input) : 0;
		// Flag bit 8 means every item is present and no group or item bytes are stored.
		if ((flags & 8) == 0) {
			byte h = header;
			// Group bytes are present only for header bits 0-3 that are set, in group order.
			for (int l = 0; l < 4; l++, h = (byte) (h >>> 1))
				if ((h & 1) != 0) {
					groupBits[l] = input.readByte();
					recordCount++;
				}
			for (int l = 0; l < 4; l++) {
				byte g = groupBits[l];
				if (g != 0)
					for (int m = 0; m < 8; m++, g = (byte) (g >>> 1))
						if ((g & 1) != 0) {
							itemBits[(l * 8 + m)] = input.readByte();
							recordCount++;
							byte h2 = itemBits[(l * 8 + m)];
							for (int i = 0; i < 8; i++, h2 = (byte) (h2 >>> 1))
								if ((h2 & 1) != 0)
									setCount++;
						}
			}
		} else {
			for (int l = 0; l < 32;)
				itemBits[l++] = (byte) 0xFF;
			recount();
		}
		// Lengths are read in the same ascending item order that write() uses.
		if ((flags & 2) != 0)
			if ((header & 0x20) == 0) {
				for (int i = 0; i < 32; i++) {
					byte h = itemBits[i];
					for (int j = 0; j < 8; j++)
						if ((h >>> j & 1) != 0) {
							lengths[i * 8 + j] = input.readByte();
							sum += lengths[i * 8 + j];
						}
				}
			} else
				sum = input.readByte();
	}

	public int write(DataOutput output) throws IOException {
		if ((header & 0x60) == 0) // mark that the value field is written
			header |= 0x10;
		// full set handling
		if (setCount == 256) {
			// Setting bit 0x80 puts the flags byte, which carries the full-set bit 8, into the
			// output.
			setHeaderHighBits((byte) 0x80);
			addFlags((byte) 8);
			// No group bytes are written for a full set, so the group nibble is cleared until the
			// header byte is written.
			header &= ~0xF;
		} else
			flags &= ~8;
		// output the header
		buffer.reset();
		buffer.write(header);
		if (setCount == 256)
			recount();
		if ((header & 0x80) != 0)
			buffer.write(flags);
		if ((header & 0x10) != 0) {
			int nbytes = $314.$1153((int) value, scratch);
			buffer.write(scratch, 0, nbytes);
		}
		if ((flags & 8) == 0) {
			// Zero bytes are omitted; the reader relies on header and groupBits to find the rest.
			for (int l = 0; l < 4; l++)
				if (groupBits[l] != 0)
					buffer.write(groupBits[l]);
			for (int l = 0; l < 32; l++)
				if (itemBits[l] != 0)
					buffer.write(itemBits[l]);
		}
		if ((flags & 2) != 0)
			if ((header & 0x20) == 0) { // one length per item in the set
				for (int i = 0; i < 32; i++) {
					byte h;
					if ((h = itemBits[i]) != 0)
						for (int j = 0; j < 8; j++)
							if ((h >>> j & 1) != 0)
								buffer.write(lengths[i * 8 + j]);
				}
			} else
				buffer.write(toByte(sum));

		// The bytes are collected first, so the returned count equals what was written to output.
		int nBytes = buffer.size();
		output.write(buffer.toByteArray(), 0, nBytes);
		return nBytes;
	}

	public void clear() {
		groupBits[0] = 0;
		groupBits[1] = 0;
		groupBits[2] = 0;
		groupBits[3] = 0;
		System.arraycopy(ZEROS, 0, itemBits, 0, 32);
		System.arraycopy(ZEROS, 0, lengths, 0, 256);
		flags = 0;
		setCount = 0;
		header = 0;
		value = 0;
		sum = 0;
	}

	public int getFlagValue() {
		return (flags & 0x10);
	}

	@Override
	public int getValue() {
		return (int) value;
	}

	@Override
	public int getRecordCount() {
		return recordCount;
	}

	@Override
	public void incrementRecordCount() {
		recordCount++;
	}

	/**
	 * Rebuilds header bits 0-3, groupBits and setCount from itemBits; call it after any direct
	 * itemBits change.
	 */
	@Override
	public void recount() {
		header &= ~0xF;
		System.arraycopy(ZEROS, 0, groupBits, 0, 4);
		setCount = 0;
		for (int i = 0; i < 32; i++) {
			byte h;
			if ((h = itemBits[i]) != 0) {
				short l = (short) ((i >>> 3) & 3);
				groupBits[l] |= BIT_MASKS[(i & 7)];
				header |= BIT_MASKS[l];
				for (int j = 0; j < 8; j++)
					if ((h >>> j & 1) != 0)
						setCount++;
			}
		}
	}

	/**
	 * Anything 128 or higher is written as 0, so only sums below 128 round-trip.
	 */
	public static byte toByte(int b) {
		return b < 128 ? (byte) b : 0;
	}
}
