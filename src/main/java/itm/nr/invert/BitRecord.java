package itm.nr.invert;

import itm.nr.util.CompressInt;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class implements a bitset that uses a dynamic vector technique to reduce the size
 * of the bitset as much as possible. A hierarchical vector of bits is used to represent the set itself.
 *
 * The set is capable of storing entries for values in the range (0, 255).
 *
 * Also supported are:
 * a collateral array indexed by the set value
 * a collateral integer value (initialized to zero)
 *
 *       256 bits 32 bytes total
 *               |
 *  ----|---|----|----|----|----|---|
 *  8  32   4    4    4    4    8
 * 
 */


public class BitRecord implements InvertConstants {
	/**
	 * Members are tracked on three levels: header bits 0-3 mark non-empty groups of 64 items,
	 * groupBits mark non-empty bytes within a group, and itemBits hold one bit per item 0-255. A
	 * short is wide enough for a setCount of 256.
	 */
	private short setCount;
	private int   recordCount;	// adjusted by clients
	public byte flags;
	public byte header;
	public byte [] groupBits;
	public byte [] itemBits;
	public long value;
	public int sum; // sum of the item lengths, or a single stored value when header bit 0x20 is set
	public byte [] lengths;
	private static byte[] scratch = new byte[5];
	private final static byte [] ZEROS = new byte [256];
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(301); // 255 max data + up to 46 writes of 1 byte data + 4 int + 4 int + 8 int counts + header 

	static private byte [] BIT_MASKS = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte)0x80 };

	public BitRecord() {
		groupBits = new byte[4];
		itemBits = new byte[32];
		lengths = new byte [256];
	}

	public BitRecord(BitRecord other) {
		setCount = other.setCount;
		flags = other.flags;
		header = other.header;
		value = other.value;
		recordCount = other.recordCount;
		sum = other.sum;
		groupBits = new byte[4];
		itemBits = new byte[32];
		lengths = new byte [256];
		System.arraycopy(other.groupBits, 0, groupBits, 0, 4);
		System.arraycopy(other.itemBits, 0, itemBits, 0, 32);
		System.arraycopy(other.lengths, 0, lengths, 0, 256);
	}

	public int getHeaderBits() {
		return (header & 0xF0) + (flags << 8);
	}

	public byte getFlags() {
		return flags;
	}

	public void setHeaderHighBits(byte bits) {
		header |= (byte)(bits & 0xF0);
	}

	public void addFlags(byte bits) {
		flags |= bits;
	}

	public short getCount() {
		return setCount;
	}

	/**
	 * Both ends are inclusive.
	 */
	public short countRange (short bottom, short top) {
		short rtnCount = 0;
		for (short i = bottom; i <= top; i++)
			if (containsItem(i))
				rtnCount++;
		return rtnCount;
	}

	public void incrementCount() {
		setCount++;
	}

	/**
	 * Pass -1 to start at item 0; returns -1 when no later item exists.
	 */
	public short nextItem(short lastItem)	{
		short j = lastItem;

		for (j = (short)(j + 1); j < 256; j++)
			if (containsItem(j))
				break;

		if (j == 256)
			j = -1;

		return j;
	}

	public void addItem(short item) {
		// Only itemBits changes here; recount() then rebuilds header and groupBits, which
		// containsItem() tests first.
		itemBits[(short)((item >>> 3) & 31)] |= BIT_MASKS[(short)(item & 7)];
		recount();
	}

	public void removeItem(short item) {
		if (containsItem(item)) {
			itemBits[(short)((item >>> 3) & 31)] &= ~BIT_MASKS[(short)(item & 7)];
			recount();
		}
	}

	public boolean containsItem(short item) {
		// Example: item 77 is group 1 (77>>>6), bit 1 of groupBits[1] ((77>>>3)&7) and bit 5 of
		// itemBits[9].
		short l = (short)((item >>> 6) & 3);
		if ((header & BIT_MASKS[l]) == 0)
			return false;
		if ((groupBits[l] & BIT_MASKS[(short)((item >>> 3) & 7)]) == 0)
			return false;
		if ((itemBits[(short)((item >>> 3) & 31)] &
				BIT_MASKS[(short)(item & 7)]) == 0)
			return false;
		return true;
	}

	public void dump() {
		System.out.println("h="+(short)(header & 0xF)+" ");
		for (int l = 0; l < 4; l++)
			System.out.print(""+(short)groupBits[l]+" ");
		System.out.println("");
		for (int l = 0; l < 32; l++)
			System.out.print(""+(short)itemBits[l]+" ");
		System.out.println("");
	}

	public void read(DataInput input) throws IOException {
		// clear() leaves recordCount as it is, so each group or item byte read here adds to the
		// earlier total.
		clear();
		header = input.readByte();
		if ((header & 0x80) != 0)
			flags = input.readByte();
		value = (header & 0x10) != 0 ? CompressInt.readValue(input) : 0;
		// Flag 8 marks a full set: no group or item bytes follow, and all 256 items are members.
		if ((flags & 8) == 0) {
			byte h = header;
			for (int l = 0; l < 4; l++, h = (byte)(h >>> 1))
				if ((h & 1) != 0) {
					groupBits[l] = input.readByte();
					recordCount++;
				}
			// Item bytes come in ascending index order, one per set groupBits bit, matching
			// write().
			for (int l = 0; l < 4; l++) {
				byte g = groupBits[l];
				if (g != 0)
					for (int m = 0; m < 8; m++, g = (byte)(g >>> 1))
						if ((g & 1) != 0) {
							itemBits[(l * 8 + m)] = input.readByte();
							recordCount++;
							byte h2 = itemBits[(l * 8 + m)];
							for (int i = 0; i < 8; i++, h2 = (byte)(h2 >>> 1))
								if ((h2 & 1) != 0)
									setCount++;
						}
			}
		}
		else {
			for (int l = 0; l < 32;)
				itemBits[l++] = (byte)0xFF;
			recount();
		}
		// Lengths follow as one signed byte per member in ascending item order, or a single byte
		// when header bit 0x20 is set.
		if ((flags & 2) != 0)
			 if ((header & 0x20) == 0) {
				for (int i = 0; i < 32; i++) {
					byte h = itemBits[i];
					for (int j = 0; j < 8; j++)
						if ((h >>> j & 1) != 0) {
							lengths[i * 8 +j] = input.readByte();
							sum += lengths[i * 8 +j];
						}
				}
			} else
				sum = input.readByte();
	}

	public int write(DataOutput output) throws IOException {
		// write() changes header and flags in place, so the record keeps these bits after writing.
		if ((header & 0x60) == 0)
			header |= 0x10;
		// A full set is written as the flags byte alone. Bit 0x80 forces that byte out, and the
		// group nibble is left out of the written header because no group bytes follow.
		if (setCount == 256) {
			setHeaderHighBits((byte)0x80);
			addFlags((byte)8);
		} else
			flags &= ~8;
		buffer.reset();
		buffer.write((flags & 8) != 0 ? header & ~0xF : header);
		if ((header & 0x80) != 0)
			buffer.write(flags);
		if ((header & 0x10) != 0) {
			int nbytes = CompressInt.encode((int)value, scratch);
			buffer.write(scratch, 0, nbytes);
		}
		if ((flags & 8) == 0) {
			// Zero bytes are skipped; read() uses the header and groupBits bits to know which
			// bytes are present.
			for (int l = 0; l < 4; l++)
				 if (groupBits[l] != 0)
					buffer.write(groupBits[l]);
			for (int l = 0; l < 32; l++)
				if (itemBits[l] != 0)
					buffer.write(itemBits[l]);
		}
		if ((flags & 2) != 0)
			 if ((header & 0x20) == 0) {
				for (int i = 0; i < 32; i++) {
					byte h;
					if ((h = itemBits[i]) != 0)
						for (int j = 0; j < 8; j++)
							if ((h >>> j & 1) != 0)
								buffer.write(lengths[i * 8 +j]);
				}
			} else
				buffer.write(toByte(sum));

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

	public int getValue() {
		return (int)value;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void incrementRecordCount() {
		recordCount++;
	}

	/**
	 * Must run after any direct change to itemBits, or containsItem() and write() see stale group
	 * bits.
	 */
	public void recount() {
		header &= ~0xF;
		System.arraycopy(ZEROS, 0, groupBits, 0, 4);
		setCount = 0;
		for (int i = 0; i < 32; i++) {
			byte h;
			if ((h = itemBits[i]) != 0) {
				short l = (short)((i >>> 3) & 3);
				groupBits[l] |= BIT_MASKS[(i & 7)];
				header |= BIT_MASKS[l];
				for (int j = 0; j < 8; j++) 
					if ((h >>> j & 1) != 0)
						setCount++;
			}
		}
	}

	/**
	 * Values of 128 or more become 0, so a stored sum must stay below 128 to read back unchanged.
	 */
	public static byte toByte(int b) {
		return b < 128 ? (byte) b : 0;
	}
}
