package itm.nr.invert;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A bit vector that keeps a range value for each bit that is set.
 */
public class RangeVector extends BitRecord
{
    // constructors

    /**
     * Construct empty RangeVector object.
     */
    public RangeVector ()
    {
        super();
    }


    /**
     * Construct a full copy of a RangeVector object.
     *
     * @param vect the object to copy
     */
    public RangeVector (RangeVector vect)
    {
        super(vect);
    }


    // logical operations

    /**
     * Logical AND operation with RangeVector arguments. Bits set in both
     * vectors keep the smaller of their two range values.
     *
     * @param a the first RangeVector to compare
     * @param b the second RangeVector to compare
     * @return a reference to this object
     */
    public RangeVector and (RangeVector a, RangeVector b)
    {
        // combine bitflags
        byte flags = (byte) ((a.header | b.header) & 0xf0);

        // handle infinity bits
        if ((flags & 0x20) != 0) {
            // clear the 0x40 and 0x10 flags in the event they're set
            sum = minInt(a.sum, b.sum);
            // With 0x20 set on either input, sum takes the minInt of both inputs, and the 0x40
            // and 0x10 flags are dropped from the saved high flags.
            flags = (byte)(flags & ~0x40);
            flags = (byte)(flags & ~0x10);
        }

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            itemBits[i] = (byte) (a.itemBits[i] & b.itemBits[i]);
            // update range map
            if (itemBits[i] != 0) {
                // Range positions are 8*i+j over 32 bytes, 256 in all; byte 3 bit 5 is position
                // 29. Only positions whose result bit is set are written; the rest keep their
                // earlier contents.
                for (int j = 0; j < 8; j++) {
                    if ((itemBits[i] >>> j & 1) != 0) {
                        // minByte treats 0 as unset: minByte(0,7) gives 7 and minByte(3,7) gives
                        // 3.
                        lengths[8*i+j] = minByte(a.lengths[8*i+j], b.lengths[8*i+j]);
                    }
                }
            }
        }

        // update redundant bitflags
        recount();

        // copy bitflags
        header |= flags;

        // combine the other bitflags
        this.flags = (byte) (a.getFlags() | b.getFlags());
        // turn off the 0x4 and 0x8 flags
        this.flags &= ~0xc;

        // The saved high flags are ORed in after recount(), so they are added on top of whatever
        // recount() sets. Returns this so calls can be chained.
        return this;
    }


    /**
     * Logical ANDNOT operation with RangeVector arguments.
     *
     * @param a the first RangeVector to compare
     * @param b the second RangeVector to compare
     * @return a reference to this object
     */
    public RangeVector andNot (RangeVector a, RangeVector b)
    {
        // combine bitflags
        byte flags = (byte) (a.header & ~b.header);

        // copy infinity bitflags
        header &= 0xf;
        // Only a's high nibble is copied, and this object's low nibble is kept; b's high flags
        // play no part.
        header |= (byte) (a.header & 0xf0);

        // handle infinity bits
        if ((this.header & 0x20) != 0) {
            // When 0x20 is copied from a, sum is taken from a alone.
            sum = a.sum;
        }

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            itemBits[i] = (byte) (a.itemBits[i] & ~b.itemBits[i]);
            // update range map
            if (itemBits[i] != 0) {
                for (int j = 0; j < 8; j++) {
                    if ((itemBits[i] >>> j & 1) != 0) {
                        // A result bit is set only where a's bit is set, so the range comes from
                        // a.
                        lengths[8*i+j] = a.lengths[8*i+j];
                    }
                }
            }
        }

        // update bitflags
        recount();

        // combine the other bitflags
        this.flags = (byte) (a.getFlags() | b.getFlags());
        // turn off the 0x4 and 0x8 flags
        this.flags &= ~0xc;

        return this;
    }


    /**
     * Logical OR operation with RangeVector arguments. The bit summary
     * byte is maintained as a side effect of the operation.
     *
     * @param a the first RangeVector to compare
     * @param b the second RangeVector to compare
     * @return a reference to this object
     */
    public RangeVector or (RangeVector a, RangeVector b)
    {
        // combine bitflags
        byte flags = (byte) ((a.header | b.header) & 0xf0);

        // handle infinity bits
        if ((flags & 0x20) != 0) {
            // clear the 0x40 and 0x10 flags in the event they're set
            sum = maxInt(a.sum, b.sum);
            // With 0x20 on either input, sum takes the maxInt of both, where 0 wins.
            flags = (byte)(flags & ~0x40);
            flags = (byte)(flags & ~0x10);
        }

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            itemBits[i] = (byte) (a.itemBits[i] | b.itemBits[i]);
            // update range map
            if (itemBits[i] != 0) {
                for (int j = 0; j < 8; j++) {
                    int pos = 8*i+j;
                    if ((itemBits[i]>>>j&1) != 0) {
                        // A bit set in only one input takes that input's range. A bit set in both
                        // takes maxByte: maxByte(3,5) gives 5, but maxByte(0,5) gives 0.
                        if (((b.itemBits[i]>>>j)&1) == 0)
                            lengths[pos] = a.lengths[pos];
                        else if (((a.itemBits[i]>>>j)&1) == 0)
                            lengths[pos] = b.lengths[pos];
                        else
                            lengths[pos] = maxByte(a.lengths[pos], b.lengths[pos]);
                    }
                }
            }
        }

        // update redundant bitflags
        recount();

        // copy bitflags
        header |= flags;

        // combine the other bitflags
        this.flags = (byte) (a.getFlags() | b.getFlags());
        // turn off the 0x4 and 0x8 flags
        this.flags &= ~0xc;

        return this;
    }


    /**
     * Logical XOR operation with RangeVector arguments. The bit summary
     * byte is maintained as a side effect of the operation.
     *
     * @param a the first RangeVector to compare
     * @param b the second RangeVector to compare
     * @return a reference to this object
     */
    public RangeVector xor (RangeVector a, RangeVector b)
    {
        // combine bitflags
        byte flags = (byte) (a.header & ~b.header);

        // copy infinity bitflags
        header &= 0xf;
        // xor leaves sum untouched even when 0x20 is copied from a.
        header |= (byte) (a.header & 0xf0);

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            itemBits[i] = (byte) (a.itemBits[i] ^ b.itemBits[i]);
            // update range map
            if (itemBits[i] != 0) {
                for (int j = 0; j < 8; j++) {
                    if ((itemBits[i]>>>j&1) != 0) {
                        // A set result bit comes from exactly one input, so its range is copied
                        // from that side.
                        if (((a.itemBits[i]>>>j)&1) != 0)
                            lengths[8*i+j] = a.lengths[8*i+j];
                        else
                            lengths[8*i+j] = b.lengths[8*i+j];
                    }
                }
            }
        }

        // update bitflags
        recount();

        // combine the other bitflags
        this.flags = (byte) (a.getFlags() | b.getFlags());
        // turn off the 0x4 and 0x8 flags
        this.flags &= ~0xc;

        return this;
    }

    // clear methods

    /**
     * De-initialize this class.
     */
    public void clear ()
    {
        // clear super member
        super.clear();
        // clear minimum value
        sum = 0;
    }


    // bit search methods

    /**
     * Find ith bit set, where bit 0 is found at position 1.
     *
     * @param ib i-th one-bit to search for
     * @return position of bit
     */
    public short findPosition (short ib)
    {
        // Counts set bits from position 0 upward and returns the 0-based position of the ib-th
        // one. With bits 2, 5 and 9 set, ib=2 returns 5. With fewer than ib bits set, it returns
        // 256. When ib is 0, it returns 0 if bit 0 is clear; otherwise it returns 256.
        short numOnes = 0;
        short i;

        for (i = 0; i < 256; i++) {
            if (containsItem(i)) {
                ++ numOnes;
            }
            if (numOnes == ib) {
                break;
            }
        }

        return i;
    }


    /**
     * Always 0 for this vector.
     */
    public short getLimit ()
    {
        // This vector keeps no bit sum, so getLimit always returns 0 and setLimit ignores its argument.
        return 0;
    }


    /**
     * Does nothing for this vector.
     */
    public void setLimit (short sum)
    {
        return;
    }


    // helper methods

    /**
     * The smaller of two values, where 0 counts as unset.
     */
    public static byte minByte (byte a, byte b)
    {
        // Zero counts as unset, so the nonzero value is returned. Two zeros give 0, and a negative
        // value is returned as the smaller one.
        final byte c = (a<b ? a : b);
        if (c == 0) {
            if (a != 0) {
                return a;
            } else {
                return b;
            }
        }
        return c;
    }


    /**
     * The smaller of two values, where 0 counts as unset.
     */
    public static int minInt (int a, int b)
    {
        final int c = (a<b ? a : b);
        if (c == 0) {
            if (a != 0) {
                return a;
            } else {
                return b;
            }
        }
        return c;
    }


    /**
     * The larger of two values, where 0 wins over any other value.
     */
    public static byte maxByte (byte a, byte b)
    {
        final byte c = (a>b ? a : b);
        // A zero on either side returns 0 regardless of the other value, so maxByte(0,9) gives 0
        // and maxByte(4,9) gives 9.
        if (a == 0) {
            return a;
        }
        if (b == 0) {
            return b;
        }
        return c;
    }


    /**
     * The larger of two values, where 0 wins over any other value.
     */
    public static int maxInt (int a, int b)
    {
        final int c = (a>b ? a : b);
        if (a == 0) {
            return a;
        }
        if (b == 0) {
            return b;
        }
        return c;
    }


    /**
     * Adds up the total of the range vector of the record that is read from
     * the file.
     *
     * @param raf opened file pointer where the next record starts.
     * @return the total from this file's vector.
     */
    public int readTotal (RandomAccessFile raf)
        throws IOException
    {
        int total = 0;
        // A fresh vector is used, so this object is not changed by the read.
        BitRecord temp = new RangeVector ();
        // Records are read until one has bit 2 of flags set. Earlier records are overwritten, and
        // only that last record is totalled.
        do {
            temp.read(raf);
        } while ((temp.flags & 2) == 0);
        // total from the temp vector just read in
        if ((temp.header & 0x20) == 0) {
            // Adds the range byte of every set bit; bits 3 and 10 with ranges 4 and 6 give 10.
            for (int i = 0; i < 32; i++) {
                byte b = temp.itemBits[i];
                for (int j = 0; j < 8; j++) {
                    if ((b>>>j&1) != 0) {
                        total += temp.lengths[8*i+j];
                    }
                }
            }
        }
        else {
            // With 0x20 set, the total is sum alone and the range bytes are not read.
            total = temp.sum;
        }

        // Has extra bytes after the bitsum vector, so skip them.
        if ((temp.getFlagValue() & 0x10) != 0) {
            // Skipping these bytes leaves raf at the start of the next record.
            raf.skipBytes(temp.getValue());
        }

        return total;
    }


    // abstract method stubs

    /**
     * Offset of zero bit.
     */
    protected int getDefault ()
    {
        // Bit positions start at 0 with no offset.
        return 0;
    }


    /**
     * Implementation-specific initialization.
     */
    protected void initDefaults ()
    {
        return;
    }

}
