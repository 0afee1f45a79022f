package itm.nr.ctree;

public class IntBytes {

    // Big-endian int from the first four bytes.
    public static int readInt(byte[] bName) {
        // Needs at least four bytes; for example 00 00 01 02 gives 258.
        return (((bName[0] & 0xFF) << 24) | ((bName[1] & 0xFF) << 16) | ((bName[2] & 0xFF) << 8) | (bName[3] & 0xFF));
    }

    // Writes contInt big-endian; zero or negative values give four zero bytes.
    public static void writeInt(int contInt, byte[] pPtr) {
        // All four bytes are cleared first, so pPtr must hold at least four.
        for (int c=0; c<4;) {
            pPtr[c++] = 0;
        }
        if (contInt > 0) {
            pPtr[0] = (byte)((contInt >> 24) & 0xFF);
            pPtr[1] = (byte)((contInt >> 16) & 0xFF);
            pPtr[2] = (byte)((contInt >> 8) & 0xFF);
            pPtr[3] = (byte)(contInt & 0xFF);
        }
    }

    public static int max(int a, int b) {

        if (a > b) {
            return a;
        } else {
            return b;
        }

    }

    // Writes the low `tail` bytes of i, big-endian, to the start of buf.
    public static void writeTail(int i, byte[] buf, int tail) {

        // tail is the byte count, 0 to 4. For example, i 0x12345678 with tail 2 writes 0x56 then
        // 0x78; the mask drops the sign bits the right shift copies.
        int start = (4 - tail);
        for (int le=0; start<4; le++) {
            buf[le] = (byte)(((i << (start << 3)) >> 24) & 0xFF);
            start++;
        }

    }

}
