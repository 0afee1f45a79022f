/*
 * Stores a document path of up to 8 bytes, with a length count and a document level. It is built
 * from other paths, sub-ranges or big-endian integers. It is read from or written to a
 * random-access file as a length byte, a level byte, then the path bytes. equalsPath and isLess
 * compare only the path bytes, never documentLevel.
 */
package itm.nr.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 * The identifier for a hierarchical path element within
 * a document.
 */

public class DocPath {

  public static final byte NONE = (byte)-1;
  public byte[] path = new byte[MAX_LENGTH];
  public byte length;     // bytes length
  public byte documentLevel;

  private final static int MAX_LENGTH = 8;
  final private static int MAX_VALUE_BYTES = 4;

  public DocPath() {
    length = 0;
    documentLevel = NONE;
        }

  /**
   * Copies bytes b through e of p, where an e below 0 means up to the last byte. An e at or past
   * p's end, or a b after e, leaves the path empty. For p of length 5, b 1 and e -1 copy bytes 1
   * to 4. documentLevel is not copied.
   */
  public DocPath(DocPath p, int b, int e) {
    length = 0;
    documentLevel = NONE;
    if (e >= p.length) return;
    if (e < 0) e = p.length - 1;
    if (e < 0 || b < 0 || b > e) return;
    length = (byte)(e - b + 1);
    for (int i = 0; i < length; i++)
      path[i] = p.path[b + i];
  }

  public DocPath (DocPath d) {
  length = d.length;
   documentLevel = d.documentLevel;
   for (int i = 0; i < d.length; i++)
      path[i] = d.path[i];
   }

  /**
   * Does nothing if the result would exceed MAX_LENGTH bytes.
   */
  public void append(DocPath p) {
    if (length + p.length > MAX_LENGTH) return;
    for (int i = 0; i < p.length; i++)
      path[length + i] = p.path[i];
    length += p.length;
        }

  // copies the first l bytes of b as the path
  public void setPath(byte[] b, byte l) {
    if (l > MAX_LENGTH) return;
    length = l;
    for (int i = 0; i < length; i++)
            path[i] = b[i];
        }

  // for an integer value encoded in bytes
  public void setValue(int v, byte l) throws PathException {
    // Writes v big-endian into l bytes, so v 258 with l 2 gives bytes 1 and 2. A v of 0 or below
    // leaves l zero bytes, and an l above 4 throws PathException.
    byte[] b = new byte[MAX_VALUE_BYTES];
    if (l > MAX_VALUE_BYTES) throw new PathException();
    for (int i = 0; i < l; i++)
      b[i] = 0x00;
    int i = 0;
    while (v > 0) {
      b[l - 1 - i] = (byte)(v & 0xFF);
      v = v >>> 8;
      i++;
    }
    setPath(b, l);
        }

  public void printPath(PrintStream ps) {
    ps.print("path: ");
    for (int i = 0; i < length; i++) {
      ps.print(Utils.unsignedByte(path[i]));
      if (i < length - 1)
        ps.print(".");
    }
    ps.println();
    ps.println("documentLevel: " + documentLevel);
  }

  public void read(RandomAccessFile in)
      throws PathException, EOFException, IOException {
    byte b = in.readByte();
    if (b < 0)
      throw new EOFException("EOF at first byte of path");
    if (b > MAX_LENGTH)
      throw new PathException("Read out of range path");
    length = b;
    documentLevel = in.readByte();
    in.readFully(path, 0, length);
  }

  public void write(RandomAccessFile out) throws IOException {
    // An empty path writes no record at all.
    if (length == 0) return;
    try {
      out.writeByte(length);
      out.writeByte(documentLevel);
      out.write(path, 0, length);
    }
    catch (IOException e) {
      throw new IOException("Write path error");
    }
  }

  // number of bytes needed to hold v
  public static byte bytesNeeded(int v) {
    // Counts powers of 256 up to v: 255 needs 1 byte, 256 needs 2 and 65536 needs 3. The double
    // limit keeps t from overflowing int.
    byte bytes = 1;
    double t = 256.0;
    while (v >= t) {
      bytes++;
      t *= 256.0;
    }
    return bytes;
  }

  public int toInt() throws PathException {
    // Reads the bytes big-endian, the inverse of setValue, so bytes 1 and 2 give 258.
    int v = 0, m = 1;
      if (length > MAX_VALUE_BYTES) throw new PathException();
          for (int i = length - 1; i >= 0; i--) {
      v += Utils.unsignedByte(path[i]) * m;
      m = m << 8;
    }
    return v;
  }

  public boolean equalsPath(DocPath p) {
    if (length != p.length) return false;
    for (int i = 0; i < length; i++)
      if (path[i] != p.path[i])
        return false;
    return true;
  }

  public boolean isLess(DocPath p) {
    // The result comes from the first differing byte, compared through Utils.unsignedByte. If one
    // path is a prefix of the other, or both match, the result is false, so [1] is not less than
    // [1, 2].
    int min = Math.min(length, p.length);
    for (int i = 0; i < min; i++) {
      if (path[i] != p.path[i]) {
        if (Utils.unsignedByte(path[i]) >= Utils.unsignedByte(p.path[i]))
          return false;
        else
          return true;
      }
    }
    return false;
  }

}
