package itm.nr.util;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A set of methods for compressing small integers into variable length byte
 * arrays (up to a maximum length of 32 bits, or 5 bytes).  Byte arrays passed
 * in are expected to be 5 bytes in length.
 */
public class CompressUtil {

/**
 * Encodes the specified integer into the given byte array.
 * @param n integer to encode
 * @param a byte array into which the encoded integer is stored
 * @return the number of bytes occupied by the encoded array or zero if the
 * integer is negative.
 */
    public static int encode(final int n, final byte[] a) {
        // b holds the value's bytes, b[0] the most significant and b[3] the least.
        final int[] b = new int[4];
        for (int i = 0;  i < 5 && i < a.length;  i++)
            a[i] = 0;
        // Negative values have no encoding, so 0 is returned and only the cleared bytes are
        // touched.
        if (n < 0)
            return 0;
        b[3] = n & 0xff;
        // One byte: header bit 1 then 7 value bits, e.g. 5 -> 0x85.
        if (n < 0x80) {
            a[0] = (byte)(b[3] | 0x80);
            return 1;
        }

        b[2] = (n & 0xff00) >>> 8;
        // Two bytes: header 01 plus 14 bits, big-endian, e.g. 0x1234 -> 0x52 0x34. b[2] is at most
        // 0x3f here, so the header bits never overlap value bits.
        if (n < 0x4000) {
            a[1] = (byte)b[3];
            a[0] = (byte)(b[2] | 0x40);
            return 2;
        }

        b[1] = (n & 0xff0000) >>> 16;
        // Three bytes: header 001 plus 21 value bits.
        if (n < 0x200000) {
            a[2] = (byte)b[3];
            a[1] = (byte)b[2];
            a[0] = (byte)(b[1] | 0x20);
            return 3;
        }

        b[0] = (n & 0xff000000) >>> 24;
        // Four bytes: header 0001 plus 28 value bits.
        if (n < 0x10000000) {
            a[3] = (byte)b[3];
            a[2] = (byte)b[2];
            a[1] = (byte)b[1];
            a[0] = (byte)(b[0] | 0x10);
            return 4;
        }

        // Five bytes: no header bits are left free in the first byte, so a fixed 0x0f marker is
        // followed by all 32 bits.
        a[4] = (byte)b[3];
        a[3] = (byte)b[2];
        a[2] = (byte)b[1];
        a[1] = (byte)b[0];
        a[0] = (byte)0xf;

        return 5;
    }

/**
 * Returns the length of the specified integer if it were encoded.
 */
    public static int encodedLength(final int n) {
        // These thresholds must match encode exactly, or a length computed here will disagree with
        // the bytes written.
        if (n < 0)
            return 0;

        if (n < 0x80)
            return 1;

        if (n < 0x4000)
            return 2;

        if (n < 0x200000)
            return 3;

        if (n < 0x10000000)
            return 4;

        return 5;
    }

/**
 * Decodes the compressed integer and stores it in the given object.
 * @param o object that gets the decoded value in its "intvalue" field.
 * @param a encoded integer
 * @return the size of the (compressed) input.
 */
    public static int decodeInto(final IntHolder o, final byte[] a) {
        // Four bytes are read whatever the encoded length, so a needs at least 4 elements, and 5
        // for the 5-byte form.
        final short[] b = new short[5];

        for (int i = 0;  i < 4;  i++) {
            b[i] = (short)a[i];
            b[i] &= 0xff;
        }

        // n is the header's high nibble: 8-15 means top bit set, 4-7 means 01, 2-3 means 001, 1
        // means 0001.
        final int n = (b[0] & 0xf0) >>> 4;

        if (n > 7) { // header 1ddddddd
            o.intvalue = b[0] & 0x7f;
            return 1;
        }

        if (n > 3) { // header 01dddddd
            o.intvalue = ((b[0] & 0x3f) << 8) | b[1];
            return 2;
        }

        if (n > 1) { // header 001ddddd
            o.intvalue = ((b[0] & 0x1f) << 16) | (b[1] << 8) | b[2];
            return 3;
        }

        if (n == 1) { // header 0001dddd
            o.intvalue = ((b[0] & 0xf) << 24) | (b[1] << 16) | (b[2] << 8) | b[3];
            return 4;
        }

        // With a zero high nibble only the exact byte 0x0f is accepted; any other header leaves
        // o.intvalue unchanged and returns 0.
        if (b[0] == 0xf) { // header 00001111
            b[4] = (short)(a[4] & 0xff);
            o.intvalue = (b[1] << 24) | (b[2] << 16) | (b[3] << 8) | b[4];
            return 5;
        }

        return 0;
    }

/**
 * Decodes the compressed integer.
 * @param a encoded integer
 * @return the decoded value or -1 if the header is not recognized (there is
 * no guarantee of being able to detect an invalid array).
 */
    public static int decode(final byte[] a) {
        // Same layout and array-length rule as decodeInto; an unrecognised header gives -1 instead
        // of a length.
        final short[] b = new short[5];

        for (int i = 0;  i < 4;  i++) {
            b[i] = (short)a[i];
            b[i] &= 0xff;
        }

        final int n = (b[0] & 0xf0) >>> 4;

        if (n > 7) { // header 1ddddddd
            return b[0] & 0x7f;
        }

        if (n > 3) { // header 01dddddd
            return ((b[0] & 0x3f) << 8) | b[1];
        }

        if (n > 1) { // header 001ddddd
            return ((b[0] & 0x1f) << 16) | (b[1] << 8) | b[2];
        }

        if (n == 1) { // header 0001dddd
            return ((b[0] & 0xf) << 24) | (b[1] << 16) | (b[2] << 8) | b[3];
        }

        if (b[0] == 0xf) { // header 00001111
            b[4] = (short)(a[4] & 0xff);
            return (b[1] << 24) | (b[2] << 16) | (b[3] << 8) | b[4];
        }

        return -1;
    }

/**
 * Decodes an encoded integer from a random access file, and puts that integer
 * into the given object.
 * @param o the object containing the decoded value; this object must contain
 * an "intvalue" field which gets the decoded value when done.
 * @param f the open file containing the encoded integer
 */
    public static int readInto(final IntHolder o, final RandomAccessFile f)
            throws IOException {
        final short[] b = new short[5];

        // Bytes are read only as the header demands, so the file pointer ends just past the value.
        // readByte throws EOFException if the file ends inside it.
        b[0] = (short)((short)f.readByte() & 0xff);
        final int n = (b[0] & 0xf0) >>> 4;

        if (n > 7) { // header 1ddddddd
            o.intvalue = b[0] & 0x7f;
            return 1;
        }

        if (n > 3) { // header 01dddddd
            b[1] = (short)((short)f.readByte() & 0xff);
            o.intvalue = ((b[0] & 0x3f) << 8) | b[1];
            return 2;
        }

        if (n > 1) { // header 001ddddd
            b[1] = (short)((short)f.readByte() & 0xff);
            b[2] = (short)((short)f.readByte() & 0xff);
            o.intvalue = ((b[0] & 0x1f) << 16) | (b[1] << 8) | b[2];
            return 3;
        }

        if (n == 1) { // header 0001dddd
            b[1] = (short)((short)f.readByte() & 0xff);
            b[2] = (short)((short)f.readByte() & 0xff);
            b[3] = (short)((short)f.readByte() & 0xff);
            o.intvalue = ((b[0] & 0xf) << 24) | (b[1] << 16) | (b[2] << 8) | b[3];
            return 4;
        }

        if (b[0] == 0xf) {
                // header 00001111
            b[1] = (short)((short)f.readByte() & 0xff);
            b[2] = (short)((short)f.readByte() & 0xff);
            b[3] = (short)((short)f.readByte() & 0xff);
            b[4] = (short)((short)f.readByte() & 0xff);
            o.intvalue = (b[1] << 24) | (b[2] << 16) | (b[3] << 8) | b[4];
            return 5;
        }

        // An unknown header has already consumed its one byte, and o.intvalue is left unchanged.
        return 0;
    }

/**
 * Decodes an integer from a stream.
 * @param f the stream containing the encoded integer
 * @return the decoded integer or -1 if the header is not recognized
 */
    public static int read(final DataInput f) throws IOException {
        final short[] b = new short[5];

        // Same header rules as readInto; an unknown header returns -1 after one byte was consumed.
        b[0] = (short)((short)f.readByte() & 0xff);
        final int n = (b[0] & 0xf0) >>> 4;

        if (n > 7) { // header 1ddddddd
            return b[0] & 0x7f;
        }

        if (n > 3) { // header 01dddddd
            b[1] = (short)((short)f.readByte() & 0xff);
            return ((b[0] & 0x3f) << 8) | b[1];
        }

        if (n > 1) { // header 001ddddd
            b[1] = (short)((short)f.readByte() & 0xff);
            b[2] = (short)((short)f.readByte() & 0xff);
            return ((b[0] & 0x1f) << 16) | (b[1] << 8) | b[2];
        }

        if (n == 1) { // header 0001dddd
            b[1] = (short)((short)f.readByte() & 0xff);
            b[2] = (short)((short)f.readByte() & 0xff);
            b[3] = (short)((short)f.readByte() & 0xff);
            return ((b[0] & 0xf) << 24) | (b[1] << 16) | (b[2] << 8) | b[3];
        }

        if (b[0] == 0xf) {
                // header 00001111
            b[1] = (short)((short)f.readByte() & 0xff);
            b[2] = (short)((short)f.readByte() & 0xff);
            b[3] = (short)((short)f.readByte() & 0xff);
            b[4] = (short)((short)f.readByte() & 0xff);
            return (b[1] << 24) | (b[2] << 16) | (b[3] << 8) | b[4];
        }

        return -1;
    }

/**
 * Decodes an integer from a buffered input stream.
 * @param f the stream containing the encoded integer
 * @param b the object containing the decoded value; this object must contain
 * an "intvalue" field which gets the decoded value when done.
 * @return the number of bytes consumed to decode the integer.
 */
    public static int readInto(final IntHolder b, final BufferedInputStream f)
            throws IOException {
        // Same layout as the other readers; read() returns an int, masked to its low byte before
        // the header test.
        final short[] v = new short[5];

        final int c = f.read();
        if (c < 0)
            return 0;
        v[0] = (short)(c & 0xff);
        final int n = (v[0] & 0xf0) >>> 4;

        if (n > 7) { // header 1ddddddd
            b.intvalue = v[0] & 0x7f;
            return 1;
        }

        if (n > 3) { // header 01dddddd
            v[1] = (short)((short)next(f) & 0xff);
            b.intvalue = ((v[0] & 0x3f) << 8) | v[1];
            return 2;
        }

        if (n > 1) { // header 001ddddd
            v[1] = (short)((short)next(f) & 0xff);
            v[2] = (short)((short)next(f) & 0xff);
            b.intvalue = ((v[0] & 0x1f) << 16) | (v[1] << 8) | v[2];
            return 3;
        }

        if (n == 1) { // header 0001dddd
            v[1] = (short)((short)next(f) & 0xff);
            v[2] = (short)((short)next(f) & 0xff);
            v[3] = (short)((short)next(f) & 0xff);
            b.intvalue = ((v[0] & 0xf) << 24) | (v[1] << 16) | (v[2] << 8) | v[3];
            return 4;
        }

        if (v[0] == 0xf) {
                // header 00001111
            v[1] = (short)((short)next(f) & 0xff);
            v[2] = (short)((short)next(f) & 0xff);
            v[3] = (short)((short)next(f) & 0xff);
            v[4] = (short)((short)next(f) & 0xff);
            b.intvalue = (v[1] << 24) | (v[2] << 16) | (v[3] << 8) | v[4];
            return 5;
        }

        return 0;
    }

/**
 * Reads the next byte of an integer; the stream ending within it throws EOFException.
 */
    private static int next(final BufferedInputStream f) throws IOException {
        final int c = f.read();
        if (c < 0)
            throw new EOFException();
        return c;
    }

/**
 * Assumes that the input array contains a compressed integer consisting of
 * up to 5 bytes, and copies that compressed integer from the input array.
 * @param b the output array that receives a copy of the input compressed
 * integer
 * @param a the input array itself
 * @param o the object that contains the next index in the input array to
 * read; this integer is incremented as the array is read.
 * @return the number of bytes copied.
 */
    public static int copyEncoded(final byte[] b, final byte[] a, final IntHolder o) {
        // o.intvalue advances past every byte copied, so the next call starts at the following
        // value.
        b[0] = a[o.intvalue++];

        // r tests header bits from 0x80 downward; each zero bit means one more byte follows. For
        // 0x0f the bits 0x80 to 0x10 are zero and 0x08 is set, giving 5 bytes; for 0x85 only 1.
        short r = 0x80;
        int n = 1;
        try {
            while ((b[0] & r) == 0) {
                b[n] = a[o.intvalue++];
                r >>>= 1;
                n++;
            }
        } catch (ArrayIndexOutOfBoundsException x) {
            // A 0x00 header never meets a set bit, so copying runs until an array bound is passed;
            // the exception is logged and rethrown with o.intvalue already advanced.
            Log.log("Compress", "Error read Compress Integer" + x, 1);
            throw x;
        }

        return n;
    }

/**
 * Returns true if the first 5 bytes of both arrays are equal.
 */
    public static boolean sameHeader(final byte[] a1, final byte[] a2) {
        // All five bytes are compared regardless of encoded length, so bytes after the value count
        // too; both arrays need at least 5 elements.
        for (int i = 0;  i < 5;  i++) {
            if (a1[i] != a2[i])
                return false;
        }
        return true;
    }

}
