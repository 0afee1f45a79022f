package itm.nr.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Special version of a DataInput that supports line input.
 * Wraps a DataInputStream and reads CR or NL delimited lines.
 */
public class DataLineInput extends InputStream implements DataInput {

    /**
     * Every DataInput method delegates here, so readLine and the binary reads share one stream
     * position.
     */
    private DataInputStream data;

    /**
     * Reused between calls and grown as needed; each line is copied out, so returned strings never
     * share it.
     */
    private char[] buffer;
    /**
     * afterCr records that the last line ended on CR, so a following NL is not read as an extra
     * empty line.
     */
    private boolean afterCr = false, atEol = false;

/**
 * Constructs a data line input wrapping another stream.
 */
    public DataLineInput(final InputStream in) {
        data = new DataInputStream(in);
    }

/**
 * Reads a line, terminated by either CR or NL.  A NL read while the last
 * terminator was a CR is skipped.
 * @return a line from the input or null if the stream ends before any
 * character of a line
 */
    public String readLine() throws IOException {
        char[] a = buffer;
        if (a == null)
            a = buffer = new char[128];
        int n = a.length;

        int i = 0;

        while (true) {
            // read returns -1 only at end of stream; any other byte, 0xff included, is 0..255.
            int c = data.read();
            if (c < 0)
                return i == 0 ? null : String.copyValueOf(a, 0, i);
            switch (c) {

            case 10: // NL
                if (afterCr) {
                    afterCr = false;
                    continue;
                }
                atEol = true;
                afterCr = false;
                return String.copyValueOf(a, 0, i);

            case 13: // CR
                if (!atEol) {
                    afterCr = true;
                    atEol = false;
                    return String.copyValueOf(a, 0, i);
                }
                // A CR met while atEol is true is kept as an ordinary character.
                break;

            default:
                break;

            }

            // n counts free slots. When it goes negative the buffer grows to i + 128, e.g. i = 128
            // gives 256 chars and n = 127, one slot being taken at once.
            if (--n < 0) {
                a = new char[i + 128];
                n = a.length - i - 1;
                System.arraycopy(buffer, 0, a, 0, i);
                buffer = a;
            }
            // Each byte becomes one char directly, with no charset decoding.
            afterCr = atEol = false;
            a[i++] = (char)c;
        }
    }

    public int skipBytes(final int n) throws IOException {
        return data.skipBytes(n);
    }

    public boolean readBoolean() throws IOException {
        return data.readBoolean();
    }

    public byte readByte() throws IOException {
        return data.readByte();
    }

    public int readUnsignedByte() throws IOException {
        return data.readUnsignedByte();
    }

    public short readShort() throws IOException {
        return data.readShort();
    }

    public int readUnsignedShort() throws IOException {
        return data.readUnsignedShort();
    }

    public char readChar() throws IOException {
        return data.readChar();
    }

    public int readInt() throws IOException {
        return data.readInt();
    }

    public long readLong() throws IOException {
        return data.readLong();
    }

    public float readFloat() throws IOException {
        return data.readFloat();
    }

    public int read() throws IOException {
        return data.read();
    }

    public double readDouble() throws IOException {
        return data.readDouble();
    }

    public void readFully(final byte[] b, final int off, final int len)
            throws IOException {
        data.readFully(b, off, len);
    }

    public void readFully(final byte[] b) throws IOException {
        data.readFully(b);
    }

    public String readUTF() throws IOException {
        return data.readUTF();
    }

}
