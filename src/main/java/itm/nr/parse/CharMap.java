/*
 * Builds a 256-entry table once, at class load, that map uses to turn an 8-bit code into a
 * lower-case letter, a digit, a few punctuation marks, a line break or a blank. The static
 * initializer reads an eight-byte header from standard.val and places letters, digits and five
 * punctuation marks at the positions it gives. If the file cannot be read, or a position runs past
 * 255, defaultTable is copied in whole instead.
 */
package itm.nr.parse;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Maps 8-bit characters to lower-case word characters or blanks. When a
 * standard.val file is present, its header gives the code positions of
 * letters, digits and some punctuation.
 */
public class CharMap {
	/**
	 * Indexed by code 0-255. Upper- and lower-case ASCII letters both give the lower-case letter,
	 * codes 192-255 give an unaccented base letter, and newline and carriage return are kept. For
	 * example, 'E' (69) and 201 both give 'e'.
	 */
	private static byte[] defaultTable = new byte[] { // 0-31
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 0-9
			'\n', ' ', ' ', '\r', ' ', ' ', ' ', ' ', ' ', ' ', // 10-19
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 20-29
			' ', ' ', // 30-31
			// 32-63
			' ', ' ', ' ', ' ', ' ', ' ', '&', '\'', ' ', ' ', // 32-41
			' ', ' ', ',', '-', '.', ' ', '0', '1', '2', '3', // 42-51
			'4', '5', '6', '7', '8', '9', ':', ' ', ' ', ' ', // 52-61
			' ', ' ', // 62-63
			// 64-95
			' ', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', // 64-73
			'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', // 74-83
			't', 'u', 'v', 'w', 'x', 'y', 'z', ' ', ' ', ' ', // 84-93
			' ', '_', // 94-95
			// 96-127
			' ', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', // 96-105
			'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', // 106-115
			't', 'u', 'v', 'w', 'x', 'y', 'z', ' ', ' ', ' ', // 116-125
			' ', ' ', // 126-127

			// 128-191
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 128-137
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 138-147
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 148-157
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 158-167
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 168-177
			' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', // 178-187
			' ', ' ', ' ', ' ', // 188-191

			// 192-223
			'a', 'a', 'a', 'a', 'a', 'a', 'a', 'c', // 192-199
			'e', 'e', 'e', 'e', 'i', 'i', 'i', 'i', // 200-207
			'e', 'n', 'o', 'o', 'o', 'o', 'o', ' ', // 208-215
			'o', 'u', 'u', 'u', 'u', 'y', 't', 's', // 216-223

			'a', // 224
			'a', // 225
			'a', // 226
			'a', // 227
			'a', // 228
			'a', // 229
			'a', // 230
			'c', // 231
			'e', // 232
			'e', // 233
			'e', // 234
			'e', // 235
			'i', // 236
			'i', // 237
			'i', // 238
			'i', // 239
			'e', // 240
			'n', // 241
			'o', // 242
			'o', // 243
			'o', // 244
			'o', // 245
			'o', // 246
			' ', // 247
			'o', // 248
			'u', // 249
			'u', // 250
			'u', // 251
			'u', // 252
			'y', // 253
			't', // 254
			'y' // 255
	};

	private static byte[] header = null;

	private static byte[] table = null; // 256 entries.

	private static boolean failed = false;

	private static FileInputStream file = null;
	private static DataInputStream in = null;

	static {
		header = new byte[8];
		table = new byte[256];
		failed = false;
		try {
			file = new FileInputStream("standard.val");
			in = new DataInputStream(file);
			int begin;
			int cursor;
			{
				// Because the table starts as all blanks, when the file is present every code the
				// header does not name maps to a blank, line breaks included.
				for (int k = 0; k < 256; k++) {
					table[k] = ' ';
				}
				// Each header byte is later masked with 0xFF, so a signed byte such as -16 becomes
				// position 240.
				in.read(header, 0, 8);
				// Copy just the standard ASCII characters to the table.
				begin = header[0] & 0xFF;
				cursor = 'a';
				// Header byte 0 starts a run of 26 slots that take 'a' to 'z'. A start of 240
				// would need slots up to 265 and ends in the fallback.
				for (int j = 0; j < 26; j++) {
					table[begin] = defaultTable[cursor];
					begin++;
					cursor++;
				}
				begin = header[1] & 0xFF;
				// The second run also takes lower-case 'a' to 'z', so both cases of a letter fold
				// to lower case.
				cursor = 'a';
				for (int j = 0; j < 26; j++) {
					table[begin] = defaultTable[cursor];
					begin++;
					cursor++;
				}
				begin = header[2] & 0xFF;
				cursor = '0';
				for (int j = 0; j < 10; j++) {
					table[begin] = defaultTable[cursor];
					begin++;
					cursor++;
				}
				begin = header[3] & 0xFF;
				// Header bytes 3 to 7 each name one slot, for '&', the apostrophe, '-', '.' and
				// '_'. If two positions coincide, the later write wins.
				table[begin] = defaultTable['&'];
				begin = header[4] & 0xFF;
				table[begin] = defaultTable['\''];
				begin = header[5] & 0xFF;
				table[begin] = defaultTable['-'];
				begin = header[6] & 0xFF;
				table[begin] = defaultTable['.'];
				begin = header[7] & 0xFF;
				table[begin] = defaultTable['_'];
			}

		} catch (IOException ex) {
			// An IOException, such as a missing file, or a header run outside the table selects the built-in table.
			failed = true;
		} catch (ArrayIndexOutOfBoundsException ex) {
			failed = true;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException ex) {
				}
			}
		}
		// The fallback overwrites all 256 entries, including any slots already written from the
		// header.
		if (failed) {
			// Fall back to the built-in table.
			for (int k = 0; k < 256; k++) {
				table[k] = defaultTable[k];
			}
		}
	}

	/**
	 * Returns the table entry for ch. ch must be below 256, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static char map(char ch) {
		return (char) table[ch];
	}

}
