package itm.nr.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 * A path of up to eight level bytes, read as unsigned, with the used count in length and the
 * document's level or NONE.
 */
public class DocumentPath {
	public static final byte NONE = -1; // documentLevel when it is not in the
	// collection
	public byte[] levels;
	public byte length;
	public byte documentLevel;

	private static final int MAX_LENGTH = 8; // Size of levels array; this is
	// the existing maximum
	private static final int MAX_INT_BYTES = 4; // Limited by use of ints

	public DocumentPath() {
		super();
		levels = new byte[MAX_LENGTH]; // Fixed length array makes life easier
		length = 0;
		documentLevel = NONE;
	}

	/**
	 * Copies levels off..len inclusive, so len is an end index and must be below rhs.length; a
	 * negative len means "to the last level". Example: rhs length 5, off 1, len 3 gives three
	 * levels. Bad bounds leave the path empty; documentLevel stays NONE.
	 */
	public DocumentPath(DocumentPath rhs, int try_off, int len) {
		this();
		int off = try_off;
		if (len >= rhs.length)
			return; // Length is always +1 from the end index, so equality is
		// bad; strict inequality must hold
		if (len < 0)
			len = rhs.length - 1; // If we hit the end, back off one so
		// a check can be made for this
		if (len < 0 || off < 0 || off > len)
			return; // This check catches: couldn't set len to rhs.length
		// +before; if off was non-neg & len was neg
		length = (byte) (len - off + 1);
		for (int i = 0; i < length; i++) {
			levels[i] = rhs.levels[off + i];
		}
	}

	public DocumentPath(DocumentPath rhs) {
		this();
		length = rhs.length;
		documentLevel = rhs.documentLevel;
		for (int i = 0; i < rhs.length; i++) {
			levels[i] = rhs.levels[i];
		}
	}

	public void append(DocumentPath rhs) {
		// An append that would exceed eight levels is dropped entirely.
		if (length + rhs.length > MAX_LENGTH)
			return;
		for (int i = 0; i < rhs.length; i++) {
			this.levels[length + i] = rhs.levels[i];
		}
		length += rhs.length;
	}

	public void setLevels(byte[] rhs, byte len) {
		if (len > MAX_LENGTH)
			return;
		length = len;
		for (int i = 0; i < length; i++)
			levels[i] = rhs[i];
	}

	/**
	 * Sets this path to the big-endian bytes of num, using the given number
	 * of bytes.
	 * 
	 * May throw $217.
	 */
	public void setFromInt(int num, byte bytes) throws $217 {
		byte[] byte_array = new byte[MAX_INT_BYTES];
		if (bytes > MAX_INT_BYTES)
			throw new $217();
		for (int i = 0; i < bytes; i++) {
			byte_array[i] = 0;
		}
		int t_num = num;
		int i = 0;
		// Example: num 258 with bytes 3 gives levels {0, 1, 2}. Zero or a negative num leaves
		// every byte 0.
		while (t_num > 0) {
			byte_array[bytes - 1 - i] = (byte) (t_num & 0xff);
			 // Ignores types, treats
			// like unsigned
			t_num = t_num >>> 8;
			i++;
		}
		setLevels(byte_array, bytes);
	}

	public void dump(PrintStream out) {
		out.print("path: ");
		// For each level of the path
		for (int i = 0; i < length; i++) {
			out.print($178
				.$545(levels[i]));
			if (i < length - 1)
				out.print(".");
		}
		out.println();
		out.println("documentLevel: " + documentLevel);
	}

	/**
	 * Instantiates a document path from a file stream. May throw
	 * $217 or EOFException or IOException.
	 */
	public void readFrom(RandomAccessFile file) throws $217,
		EOFException, IOException {
		byte len;
		len = file.readByte();
		// A negative length byte is treated as end of data.
		if (len < 0)
			throw new EOFException(
				"EOF at first byte of path");
		if (len > MAX_LENGTH)
			throw new $217(
				"Read out of range path");
		length = len;
		documentLevel = file.readByte();
		file.readFully(levels, 0, length);
	}

	public void writeTo(RandomAccessFile file) throws IOException {
		// Since empty paths write nothing, a reader never meets a zero-length record.
		if (length == 0)
			return; // Empty paths are not written
		try {
			file.writeByte(length);
			file.writeByte(documentLevel);
			file.write(levels, 0, length);
		}
		catch (IOException e) {
			throw new IOException(
				"Write path error");
		}
	}

	/**
	 * Returns the number of bytes required to hold the given integer consumable
	 * by this DocumentPath object.
	 */
	public static byte bytesNeeded(int integer) {
		// Smallest byte count that holds the value: 255 needs 1, 256 needs 2, 65536 needs 3; zero
		// and negatives give 1.
		byte i = 1;
		double power = 256.0;
		while (integer >= power) {
			i++;
			power *= 256.0;
		}
		return i;
	}

	/**
	 * Returns an integer representation of this path. May throw $217
	 * if path is long enough.
	 */
	public int toInt() throws $217 {
		int num = 0;
		int power_of_256 = 1;
		if (length > MAX_INT_BYTES)
			throw new $217();
		// The last level is least significant: {1, 2} gives 258.
		for (int i = length - 1; i >= 0; i--) {
			num += $178
				.$545(levels[i]) * power_of_256;
			power_of_256 <<= 8; // Multiply by 256 to get next power
		}
		return num;
	}

	/**
	 * Determines structural equality of this path and another.
	 */
	public boolean equalsPath(DocumentPath rhs) {
		if (length != rhs.length)
			return false;
		for (int i = 0; i < length; i++) {
			// documentLevel is not compared.
			if (levels[i] != rhs.levels[i])
				return false;
		}
		return true;
	}

	/**
	 * Determines whether this DocumentPath precedes another in alphabetical
	 * order. Returns false for equality.
	 */
	public boolean precedes(DocumentPath rhs) {
		int max_len = Math.min(length, rhs.length);
		for (int i = 0; i < max_len; i++) {
			if (levels[i] != rhs.levels[i]) { // IF there's a difference in one
				// level, that's enough
				if ($178
					.$545(levels[i]) < $178
					.$545(rhs.levels[i]))
					return true;
				else
					return false;
			}
		} /* IF one string is a sub-set of the other: */
		// A prefix does not count as preceding: {1} and {1, 2} return false in both directions.
		return false;
	}
}
