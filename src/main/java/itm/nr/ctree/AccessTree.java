/*
 * Looks up string keys in a compressed character tree stored in a file, using an accelerator file
 * read into memory to reach the right block of the tree file. readAccelerator must run first: it
 * parses the header, fills the per-character root offset table, loads the accelerator bytes into
 * accelBuf and sizes treeBuf. find and search step through the key one character at a time. They
 * first walk accelBuf until a leaf yields a tree-file offset, then read that block into treeBuf
 * and keep walking there. walk decodes one node at a time, recursing over sibling subtrees, and
 * shares the cursor field, matched and the static lastCount with its callers; find reports an
 * exact match's values on the Query, while search can also complete a prefix and add a Match to
 * results.
 */
package itm.nr.ctree;

import itm.nr.util.ByteUtil;
import itm.nr.util.Cursor;
import itm.nr.util.Log;
import itm.nr.util.Numbers;

import java.io.IOException;
import java.util.Vector;

/**
 *
 * Base class for file-backed tree lookups that use an in-memory
 * accelerator index.
 *
 */
public abstract class AccessTree extends TreeFile {

	/**
	 * Set by walk when a child character equals the searched one; find and search clear it for
	 * each key character, and search uses it to decide how an exhausted key is resolved.
	 */
	protected boolean matched;
	/**
	 * Last number decoded from a type-3 count prefix; being static, every instance writes the same
	 * value.
	 */
	protected static int lastCount;
	/**
	 * Shared position holder: walk and its recursive calls overwrite pos, so callers load pos
	 * before each call and read it back right after.
	 */
	protected Cursor cursor = new Cursor(0);
	/**
	 * Offset in the accelerator file where node data begins; the header and root-offset table
	 * occupy the bytes before it.
	 */
	protected int dataOffset;
	/**
	 * Tree-file offset of the root block for each leading byte value, or -1 where the header lists
	 * no entry; search uses it when the key runs out inside the accelerator.
	 */
	protected int offsets[];
	/**
	 * True when search loaded a root block of rootSize bytes rather than a treeSize block.
	 */
	protected boolean rootLookup;
	/**
	 * Match built by the latest search that found its key without taking the insert path.
	 */
	protected Match lastMatch;
	protected int rootSize;
	protected long treeLength;
	protected int spare;

	public AccessTree(String keyStart) throws IOException {
		super(keyStart, "");
		treeLength = (long)treeFile.length();
	}
	/**
	 *
	 * read the access file into the buffer
	 *
	 * @exception IOException
	 */
	public void readAccelerator() throws IOException {
		int size;

		// Allocated at full accelSize although only accelSize - dataOffset bytes are read, so the
		// unread tail stays zero.
		accelBuf = new byte[accelSize];

		try {
			// The header must be parsed first, because dataOffset sets both the seek position and
			// the read length.
			readHeader();
			accelFile.seek(dataOffset);
			size = accelSize - dataOffset;
			// A single read may return fewer bytes than requested; the shortfall is only logged
			// below, and accelRead then bounds every walk over accelBuf.
			accelRead = accelFile.read(accelBuf, 0, size);
		} catch (IOException e) {
			// The underlying exception is dropped; only this fixed message reaches the caller.
			throw new IOException("IOException raised reading accelerator file.");
		}
		if (accelRead == -1) {
			Log.log(
					getClass().getName(),
					"ERROR end of file encountered while loading access file.",
					1);
			throw new IOException("End of file encountered while loading access file.");
		}

		/* check for truncated access file/tree*/

		if (accelRead != size) {
			Log.log(
					getClass().getName(),
					"\r\nWARNING... unable to read access tree completely\r\n\t\tTree size = "
					+ size
					+ "; total bytes read = "
					+ accelRead
					+ "\n",
					1);
		}

		/* size the tree buffer for the larger of tree and root blocks */

		if (treeSize >= rootSize) {
			// treeBuf holds either a treeSize block or a rootSize block, so it takes the larger
			// plus four bytes; e.g. treeSize 4096 and rootSize 1024 give 4100.
			treeBuf = new byte[treeSize + 4];
		} else {
			treeBuf = new byte[rootSize + 4];
		}
	}
	/**
	 *
	 * reads header from access file
	 * initializes index
	 *
	 * @exception IOException on I/O error
	 */
	private void readHeader() throws IOException {
		// Header layout: a two-byte unsigned data offset, then two three-byte big-endian sizes,
		// eight bytes in all, followed by the root-offset table.
		accelFile.seek(0L);
		dataOffset = accelFile.readUnsignedShort();
		byte temp[] = new byte[3];
		accelFile.readFully(temp);
		// Big-endian: bytes 0x01 0x00 0x00 give 65536.
		treeSize = ((temp[0] & 0xff) << 16) | ((temp[1] & 0xff) << 8) | (temp[2] & 0xff);
		accelFile.readFully(temp);
		rootSize = ((temp[0] & 0xff) << 16) | ((temp[1] & 0xff) << 8) | (temp[2] & 0xff);
		// Each table entry is one character byte plus ptrBytes offset bytes; e.g. dataOffset 68
		// with ptrBytes 3 gives (68 - 8) / 4 = 15 entries, and any remainder is dropped by the
		// integer division.
		int numEntries = (dataOffset - 8) / (1 + ptrBytes);
		offsets = new int[256];
		for (int i = 0; i < 256; i ++) {
			// -1 marks a leading character with no root block.
			offsets[i] =-1;
		}
		for (int i = 1; i <= numEntries; i ++) {
			short c = (short) (accelFile.readByte() & 0xff);
			int pos = 0;
			for (int p = 0; p < ptrBytes; p ++) {
				// Offset bytes are big-endian: with ptrBytes 3, bytes 0x00 0x12 0x34 give 0x1234.
				pos = (pos << 8) + (accelFile.readByte() & 0xff);
			}
			// A repeated character overwrites its earlier entry.
			offsets[c] = pos;
		}
	}
	/**
	 *
	 * looks up the query key, setting the query's found flag and values
	 *
	 * @param query The Query object to use
	 *
	 * @exception IOException is raised when i/o operations fail.
	 */
	public void find(Query query) throws IOException {
		char c;
		short mark = 0;
		short nodeType;
		short keyPos = 0;
		int limit = 0;
		int treePtr = 0;
		int ptrVal = 0;
		int val;
		int offset = 0;
		int len;
		// keyLen drops by one per loop pass, including the pass for the zero sentinel, so it
		// reaches -1 once an n-character key is fully consumed; "abc" gives 2, 1, 0, then -1.
		int keyLen = query.key.length();
		boolean inTree = false;
		boolean found = true;
		boolean done = false;
		matched = false;

		while (true) {
			if (query.key.length() > keyPos) {
				c = query.key.charAt(keyPos++);
			} else {
				// Past the key's end a zero char serves as the end marker for the tree walk.
				c = 0;
			}
			keyLen --;
			if (c == 0) {
				// An empty key returns here before anything is read, leaving query.found as it
				// was.
				if (!inTree && treePtr == 0) {
					return;
				}
			} else {
				matched = false;
			}

			// A nonzero ptrVal means walk left that many characters of a compressed run still to
			// compare, read from whichever buffer is active.
			if (ptrVal != 0) {
				if ((!inTree && c != ((short) (accelBuf[treePtr++] & 0xff)))
						|| (inTree && c != ((short) (treeBuf[treePtr++] & 0xff)))) {
					found = false;
					break;
				}
				ptrVal--;
				if (ptrVal > -1) {
					continue;
				}
			}
			if (!inTree) {
				cursor.pos = treePtr;
				// Accelerator leaves carry ptrBytes pointer bytes, which walk must step over when
				// skipping subtrees; context 0 says no value data follows.
				ptrVal = walk(c, accelBuf, accelRead, cursor, ptrBytes, false, 0);
				if (ptrVal == -1) {
					found = false;
					break;
				}
				treePtr = cursor.getPos();
				// Node type sits in the top two bits: 0 has several children, 1 a single child, 2
				// marks a leaf and 3 prefixes a count. A type-2 node reached with no run left ends
				// the accelerator part, and the ptrBytes bytes after it give the tree-file block
				// offset.
				if (ptrVal == 0 && (((((short) accelBuf[treePtr]) & 0xff) >> 6
						== 2))) {
					offset = 0;
					for (int p = 0; p < ptrBytes; p ++) {
						offset = (offset << 8) + (((short) accelBuf[treePtr + 1 + p]) & 0xff);
					}
					try {
						treeFile.seek(offset);
					} catch (IOException ex) {
						throw new IOException("FATAL... Unable to seek in tree file.");
					}
					try {
						// limit is the byte count actually read, so later walks stop at the end of
						// a short final block rather than at treeSize.
						limit = treeFile.read(treeBuf, 0, treeSize);
					} catch (IOException ex1) {
						throw new IOException("FATAL problem reading tree file.");
					}
					inTree = true;
					// From here treePtr indexes treeBuf instead of accelBuf.
					treePtr = 0;

					/* handle count index at head; check for MARK */

					nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
					nodeType = (short) (nodeType >> 6);
					// A count prefix holds an encoded number read into scratch; it sets lastCount
					// and flags the query, and the real node type follows it.
					if (nodeType == 3) {
						treePtr++;
						cursor.pos = treePtr;
						decodeInto(scratch, treeBuf, cursor);
						treePtr = cursor.getPos();
						AccessTree.lastCount = ByteUtil.toInt(scratch);
						nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
						nodeType = (short) (nodeType >> 6);
						query.flagged = true;
					}
					// The key already ended exactly at this block's leaf: step past the node byte
					// and read the values there.
					if (c == 0 && nodeType == 2) {
						treePtr++;
						break;
					} else if (nodeType == 2) {
						mark = (short) (((short) (treeBuf[treePtr])) & 0xff);
						// The low six bits give the mark, the number of key characters this leaf
						// still expects; only a zero mark has its node byte skipped here.
						mark = (short) (mark & 63);
						done = true;
						if ((treeBuf[treePtr] & 63) == 0) {
							treePtr++;
						}
					}
				}
			} else {
				if (ptrVal != 0) {
					if (c != (char) ((short) (treeBuf[treePtr++]) & 0xff)) {
						found = false;
						break;
					}
					ptrVal--;
					if (ptrVal > -1) {
						continue;
					}
				}
				// After a leaf, the key's end makes the lookup fail only if walk also matched a
				// child character and a mark is pending.
				if (c == 0 && done) {
					if (mark != 0 && matched) {
						found = false;
					}
					break;
				}
				cursor.pos = treePtr;
				// Inside the tree, leaves hold no pointer bytes but do hold value data, hence len
				// 0 and context 1.
				ptrVal = walk(c, treeBuf, limit, cursor, 0, false, 1);
				treePtr = cursor.getPos();
				if (ptrVal == -1) {
					found = false;
					break;
				}
				if (ptrVal == 0) {
					nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
					nodeType = (short) (nodeType >> 6);
					// Count prefixes are decoded only before a leaf has been reached.
					if (done == false && nodeType == 3) {
						treePtr++;
						cursor.pos = treePtr;
						decodeInto(scratch, treeBuf, cursor);
						treePtr = cursor.getPos();
						lastCount = ByteUtil.toInt(scratch);
						nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
						nodeType = (short) (nodeType >> 6);
						query.flagged = true;
					}
					if (done) {
						// Once a leaf was reached, any further node means success only if no key
						// characters remain beyond the sentinel.
						found = (keyLen > 0) ? false : true;
						break;
					}

					if (nodeType == 2) {

						/* handle mark data */

						mark = (short) (((short) (treeBuf[treePtr])) & 0xff);
						mark = (short) (mark & 63);
						done = true;
						if ((treeBuf[treePtr] & 63) == 0) {
							treePtr++;
						}
						// A zero mark met after the sentinel has been consumed is an exact end of
						// key.
						if (mark == 0 && keyLen == -1) {
							break;
						}
						// Otherwise the characters left in the key must equal the mark exactly;
						// e.g. keyLen 2 with mark 3 fails.
						if (keyLen != mark) {
							found = false;
							break;
						}
					}
				}
			}
			// The sentinel pass ends the loop once any node was reached.
			if (c == 0 && treePtr != 0) {
				break;
			}
		}

		query.found = found;
		if (found) {
			// treePtr is relative to the loaded block, so adding the block's file offset gives an
			// absolute tree-file position.
			query.consumed = treePtr + offset;
			byte[] temp = new byte[4];
			if (valueMode == 1) {
				for (int p = 0; p < 4; p ++) {
					temp[p] = (byte) treeBuf[treePtr + p];
				}
				// readLength returns len and leaves a position in cursor, which is stored on the
				// query; the 4-byte value is then taken len bytes further on.
				len = ByteUtil.readLength(cursor, temp);
				query.offset = cursor.getPos();
				for (int p = 0; p < 4; p ++) {
					temp[p] = (byte) treeBuf[treePtr + p + len];
				}
				val = ByteUtil.toInt(temp);
				query.value = val;
				return;
			} else if (valueMode == 0) {
				// valueMode 0 stores two 4-byte ints back to back, the same 8 bytes walk skips for
				// such leaves.
				for (int p = 0; p < 4; p ++) {
					temp[p] = (byte) treeBuf[treePtr + p];
				}
				query.valueA = Numbers.toInt(temp);
				for (int p = 0; p < 4; p ++) {
					temp[p] = (byte) treeBuf[treePtr + 4 + p];
				}
				query.valueB = Numbers.toInt(temp);
			}
		}
	}

	/**
	 * search for the specified query key and collect (partial)
	 * matches in a Vector
	 *
	 * @param query  Query to use
	 * @param store not used
	 * @return Vector a Vector of Match objects
	 */
	public Vector search(Query query, boolean store) throws IOException {
		char c;
		short mark = 0;
		short nodeType;
		short keyPos = 0;
		int limit = 0;
		int treePtr = 0;
		int ptrVal = 0;
		int ptr1;
		int offset = 0;
		int keyLen = query.key.length();
		boolean inTree = false;
		boolean found = true;
		boolean done = false;
		// Characters appended once the key is exhausted, completing the continuation of a prefix.
		String partial = new String();
		matched = false;
		// results is cleared on every call, so a Vector returned earlier changes on the next
		// search.
		results.removeAllElements();

		while (true) {
			if (query.key.length() > keyPos) {
				c = query.key.charAt(keyPos++);
			} else {
				c = 0;
			}

			keyLen--;
			if (c == 0) {
				if (!inTree && treePtr == 0) {
					return results;
				}
				// A key that runs out while still in accelBuf has no block loaded to extend from.
				if (!inTree) {
					Log.log(
							getClass().getName(),
							query.key + ": " +
							"unable to perform wildcard search. Please try " +
							"longer wildcard.\n",
							2);
					return results;
				}
				// Key ended inside a compressed run: append the run's remaining characters to
				// partial and loop again on the sentinel, shrinking mark with each one.
				if (ptrVal > 0) {
					while (ptrVal > 0) {
						ptrVal--;
						partial = partial + (char) (treeBuf[treePtr] & 0xff);
						treePtr++;
						if (mark > 0) mark--;
					}
					continue;
				} else if (mark > 0) {
					matched = false;
					treePtr++;
					while (mark > 0) {
						partial = partial + (char) (treeBuf[treePtr] & 0xff);
						treePtr++;
						mark--;
					}
					break;
				}
				// matched ends true only if no leaf was reached, which later sends the result to
				// insert instead of building a Match.
				matched = false;
				if (done == false) {
					matched = true;
				}
				break;
			}
			matched = false;

			if (ptrVal != 0) {
				if ((!inTree && c != ((short) (accelBuf[treePtr++] & 0xff)))
						|| (inTree && c != ((short) (treeBuf[treePtr++] &
								0xff)))) {
					found = false;
					break;
				}
				ptrVal--;
				if (ptrVal > -1) {
					// On the last key character inside a run, mark is cleared.
					if (keyLen == 0) {
						mark = 0;
					}
					continue;
				}
			}
			if (!inTree) {
				cursor.pos = treePtr;
				ptrVal = walk(c, accelBuf, accelRead, cursor, ptrBytes, false, 0);
				if (ptrVal == -1) {
					found = false;
					break;
				}
				treePtr = cursor.getPos();
				// Unlike find, the tree is also entered when the current character is the key's
				// last, even without a leaf.
				if ((ptrVal == 0 && (((((short) accelBuf[treePtr]) & 0xff)
						>> 6 == 2))) || (keyLen == 0)) {
					if (keyLen > 0) {
						offset = 0;
						for (int p = 0; p < ptrBytes; p ++) {
							offset = (offset << 8) +
								(((short) accelBuf[treePtr + 1 + p]) & 0xff);
						}
						rootLookup = false;
					} else {
						/* key exhausted in the accelerator: read the root block for its first char */
						offset = offsets[query.key.charAt(0)];
						if (keyPos > 1) {
							keyPos = 1;
							keyLen = query.key.length() - 1;
						}
						ptrVal = 0;
						rootLookup = true;
					}

					try {
						treeFile.seek(offset);
					} catch (IOException ex) {
						throw new IOException("FATAL... Unable to seek in tree file.");
					}
					try {
						// A root block is rootSize bytes, any other block treeSize.
						limit = (rootLookup) ? treeFile.read(treeBuf, 0, rootSize) : treeFile.read(treeBuf,
								0,
								treeSize);
					} catch (IOException ex1) {
						throw new IOException("FATAL problem reading tree file.");
					}
					inTree = true;
					treePtr = 0;

					nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
					nodeType = (short) (nodeType >> 6);
					if (nodeType == 3) {
						treePtr++;
						cursor.pos = treePtr;
						decodeInto(scratch, treeBuf, cursor);
						treePtr = cursor.getPos();
						lastCount = ByteUtil.toInt(scratch);
						nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
						nodeType = (short) (nodeType >> 6);
						query.flagged = true;
					}
					if (c == 0 && nodeType == 2) {
						treePtr++;
						break;
					} else if (nodeType == 2) {
						mark =  (short)
							(((short) (treeBuf[treePtr])) & 0xff);
						mark = (short) (mark & 63);
						done = true;
						if ((treeBuf[treePtr] & 63) == 0) {
							treePtr++;
						}
					}
				}
			} else {
				if (ptrVal != 0) {
					if (c != (char)((short)(treeBuf[treePtr++]) & 0xff)) {
						found = false;
						break;
					}
					ptrVal--;
					if (ptrVal > -1) {
						continue;
					}
				}
				if (c == 0 && done) {
					if (mark != 0 && matched) {
						found = false;
					}
					break;
				}

				cursor.pos = treePtr;
				ptrVal = walk(c, treeBuf, limit, cursor, 0, false, 1);
				treePtr = cursor.getPos();
				if (ptrVal == -1) {
					found = false;
					break;
				}
				// Each node walked inside the tree uses up one character of a pending mark.
				if (mark > 0) {
					mark--;
				}
				if (ptrVal == 0) {
					nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
					nodeType = (short) (nodeType >> 6);
					if (done == false && nodeType == 3) {
						treePtr++;
						cursor.pos = treePtr;
						decodeInto(scratch, treeBuf, cursor);
						treePtr = cursor.getPos();
						lastCount = ByteUtil.toInt(scratch);
						nodeType = (short) (((short) treeBuf[treePtr]) & 0xff);
						nodeType = (short) (nodeType >> 6);
						query.flagged = true;
					}
					if (done) {
						found = (keyLen > 0) ? false : true;
						break;
					}

					if (nodeType == 2) {
						mark =  (short)
								(((short) (treeBuf[treePtr])) & 0xff);
						mark = (short) (mark & 63);
						done = true;
						if ((treeBuf[treePtr] & 63) == 0) {
							treePtr++;
						}
						// Unlike find, a key shorter than the mark passes because search completes
						// it; only a longer one fails.
						if (keyLen > mark) {
							found = false;
							break;
						}
					}
				}
			}

			if (c == 0 && treePtr != 0) {
				break;
			}
		}

		query.found = found;
		query.consumed = treePtr + offset;

		// A prefix that ended on a matched child character with no leaf reached is passed to
		// insert with the completed key and its absolute tree-file position; SearchException is
		// ignored.
		if (found && matched && keyLen <= 0) {
			try {
				insert(offset + treePtr, query.key + partial);
			} catch (SearchException ex) {}
			return results;
		}

		// The completion becomes part of query.key, so callers see the extended key.
		if (partial.length() > 0) {
			query.key += partial;
		}
		if (found) {
			lastMatch = new Match();
			lastMatch.key = query.key;
			byte[] temp = new byte[4];
			int val;
			// Only valueMode 1 adds the Match to results; in valueMode 0 the values go on the
			// query alone.
			if (valueMode == 1) {
				for (int p = 0; p < 4; p++) {
					temp[p] = (byte) treeBuf[treePtr + p];
				}
				ptr1 = ByteUtil.readLength(cursor, temp);
				lastMatch.offset = query.offset = cursor.getPos();
				for (int p = 0; p < 4; p++) {
					temp[p] = (byte) treeBuf[treePtr + p + ptr1];
				}
				val = ByteUtil.toInt(temp);
				query.value = val;
				lastMatch.value = val;
				results.addElement(lastMatch);
			} else if (valueMode == 0) {
				for (int p = 0; p < 4; p++) {
					temp[p] = (byte) treeBuf[treePtr + p];
				}
				query.valueA = Numbers.toInt(temp);
				for (int p = 0; p < 4; p++) {
					temp[p] = (byte) treeBuf[treePtr + 4 + p];
				}
				query.valueB = Numbers.toInt(temp);
			}
		}
		return results;
	}

	/**
	 * implemented by subclasses.
	 *
	 * @param query
	 * @return
	 */
	public abstract boolean accept(String query) throws IOException;

	/**
	 * steps over the node at the given position, leaving that position
	 * at the next node to visit.
	 *
	 * @return -1 if c cannot be matched, otherwise the count of further
	 * characters to compare
	 */
	public int walk(
			char c,
			byte[] buf,
			int limit,
			Cursor start,
			int len,
			boolean suffix,
			int context) {

		short mark;
		int skip;
		int handle = 0;
		int count = 0;
		int direct = 1;
		// Positions live in index and skip because the shared cursor field, usually the same
		// object as start, is overwritten by decodeInto and recursive calls; start.pos is written
		// only at the end.
		int index = start.getPos();

		// A node at or past limit lies outside the bytes read, so nothing can match.
		if (index >= limit) {
			return -1;
		}
		mark = (short) (((short) buf[index]) & 0xff);
		mark = (short) (mark >> 6);

		// A count prefix is consumed and recorded in lastCount before the node proper.
		if (mark == 3) {
			index++;
			cursor.pos = index;
			decodeInto(scratch, buf, cursor);
			index = cursor.getPos();
			AccessTree.lastCount = ByteUtil.toInt(scratch);
			mark = (short) (((short) buf[index]) & 0xff);
			mark = (short) (mark >> 6);
		}

		// The low six bits give the run length, with 63 as an escape meaning the length is in the
		// next byte; e.g. node byte 0x45 is type 1 with run length 5.
		skip = (short) (((short) (buf[index])) & 0xff);
		skip = (short) (skip & 63);
		index++;

		if (skip == 63) {
			skip = (short) (((short) (buf[index++])) & 0xff);
		}

		handle = skip;
		// skip now points just past the node's character run; handle keeps the run length.
		skip += index;
		if (skip > limit) {
			return -1;
		}

		/* nodes with children */

		if (mark == 0) {
			// In match mode the code expects child characters in ascending order, stopping as soon
			// as a byte exceeds c.
			if (!suffix) {
				int chPtr = skip - handle;
				int chars;
				for (chars = 0; chPtr < skip; chPtr++) {
					if (((short) buf[chPtr] & 0xff) > c) {
						return -1;
					} else if (((short) buf[chPtr] & 0xff) == c) {
						matched = true;
						break;
					}
					chars++;
				}

				/* if we reach end of branch w/o finding char ... */

				if (chars == handle) {
					// chars equals handle only when no byte matched, so c is absent.
					if (c != (short) (buf[skip - 1] & 0xff)) {
						return -1;
					}
				}

				/* skip over the subtrees of the children before the match */

				for (int i = 0; i < chars; i++) {
					cursor.pos = skip;
					if (walk(c, buf, limit, cursor, len, true, context)
							== -1) {
						return -1;
					}
					skip = cursor.getPos();
				}

			} else {
				// Suffix mode skips every child's subtree.
				for (int i = 0; i < handle; i++) {
					cursor.pos = skip;
					if (walk(c, buf, limit, cursor, len, true, context)
							== -1) {
						return -1;
					}
					skip = cursor.getPos();
				}
			}
		} else if (mark == 1) {

			/* one child only */

			if (suffix) {
				// In suffix mode the single child's subtree, which follows the run, is skipped
				// whole.
				cursor.pos = skip;
				if (walk(c, buf, limit, cursor, len, true, context)
						== -1) {
					return -1;
				}
				skip = cursor.getPos();
			} else {
				// Only the run's first character is checked; count = handle - 1 tells the caller
				// how many more to compare, and skip moves back to just after that first
				// character, so run "abc" returns 2 with skip at 'b'.
				if (((short) buf[skip - handle] & 0xff) != c) {
					return -1;
				}
				count = handle - 1;
				skip -= count;
			}

		} else if (mark == 2) {

			/* handle mark and leaf node data */

			if (!suffix) {
				// A zero-length leaf run matches without reading a character and returns 0.
				if (handle != 0) {
					if (((short) buf[skip - handle] & 0x00ff) != c) {
						return -1;
					}
					count = handle - 1;
					skip -= count;
				}
			} else {
				if (direct == 0) {
					skip += (((short) buf[skip]) & 0xff) + 1;
				}
				// Skipping a leaf steps over its len pointer bytes, then over its stored values
				// when context is 1.
				skip += len;
				if (context == 1) {		/* skip the stored value data */
					if (valueMode == 0) {
						// valueMode 0 leaves hold two 4-byte ints: 2 * 32 / 8 = 8 bytes.
						for (int i = 1; i <= 2 * Integer.SIZE / 8; i++) {
							skip++;
						}
					} else if (dualIndex) {
						// Dual-index leaves carry two encoded numbers and single-index leaves one;
						// each is decoded only to advance past it.
						cursor.pos = skip;
						decodeInto(scratch, buf, cursor);
						skip = cursor.getPos();
						cursor.pos = skip;
						decodeInto(scratch, buf, cursor);
						skip = cursor.getPos();
					} else if (singleIndex) {
						cursor.pos = skip;
						decodeInto(scratch, buf, cursor);
						skip = cursor.getPos();
						ByteUtil.toInt(scratch);
					}

				}
			}
		}
		// The final position is written back only now, after all nested calls are done with the
		// cursor.
		start.pos = skip;
		// count is 0 unless a single-child or leaf run still has characters for the caller to
		// compare.
		return count;
	}
}
