package itm.nr.invert;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A bit vector that keeps a range value for each bit that is set.
 */
public class RangeVector extends $228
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
        byte flags = (byte) ((a.$968 | b.$968) & 0xf0);

        // handle infinity bits
        if ((flags & 0x20) != 0) {
            // clear the 0x40 and 0x10 flags in the event they're set
            $972 = minInt(a.$972, b.$972);
            // With 0x20 set on either input, $972 takes the minInt of both inputs, and the 0x40
            // and 0x10 flags are dropped from the saved high flags.
            flags = (byte)(flags & ~0x40);
            flags = (byte)(flags & ~0x10);
        }

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            $970[i] = (byte) (a.$970[i] & b.$970[i]);
            // update range map
            if ($970[i] != 0) {
                // Range positions are 8*i+j over 32 bytes, 256 in all; byte 3 bit 5 is position
                // 29. Only positions whose result bit is set are written; the rest keep their
                // earlier contents.
                for (int j = 0; j < 8; j++) {
                    if (($970[i] >>> j & 1) != 0) {
                        // minByte treats 0 as unset: minByte(0,7) gives 7 and minByte(3,7) gives
                        // 3.
                        $973[8*i+j] = minByte(a.$973[8*i+j], b.$973[8*i+j]);
                    }
                }
            }
        }

        // update redundant bitflags
        $789();

        // copy bitflags
        $968 |= flags;

        // combine the other bitflags
        $967 = (byte) (a.$787() | b.$787());
        // turn off the 0x4 and 0x8 flags
        $967 &= ~0xc;

        // The saved high flags are ORed in after $789(), so they are added on top of whatever
        // $789() sets. Returns this so calls can be chained.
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
        byte flags = (byte) (a.$968 & ~b.$968);

        // copy infinity bitflags
        $968 &= 0xf;
        // Only a's high nibble is copied, and this object's low nibble is kept; b's high flags
        // play no part.
        $968 |= (byte) (a.$968 & 0xf0);

        // handle infinity bits
        if ((this.$968 & 0x20) != 0) {
            // When 0x20 is copied from a, $972 is taken from a alone.
            $972 = a.$972;
        }

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            $970[i] = (byte) (a.$970[i] & ~b.$970[i]);
            // update range map
            if ($970[i] != 0) {
                for (int j = 0; j < 8; j++) {
                    if (($970[i] >>> j & 1) != 0) {
                        // A result bit is set only where a's bit is set, so the range comes from
                        // a.
                        $973[8*i+j] = a.$973[8*i+j];
                    }
                }
            }
        }

        // update bitflags
        $789();

        // combine the other bitflags
        $967 = (byte) (a.$787() | b.$787());
        // turn off the 0x4 and 0x8 flags
        $967 &= ~0xc;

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
        byte flags = (byte) ((a.$968 | b.$968) & 0xf0);

        // handle infinity bits
        if ((flags & 0x20) != 0) {
            // clear the 0x40 and 0x10 flags in the event they're set
            $972 = maxInt(a.$972, b.$972);
            // With 0x20 on either input, $972 takes the maxInt of both, where 0 wins.
            flags = (byte)(flags & ~0x40);
            flags = (byte)(flags & ~0x10);
        }

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            $970[i] = (byte) (a.$970[i] | b.$970[i]);
            // update range map
            if ($970[i] != 0) {
                for (int j = 0; j < 8; j++) {
                    int pos = 8*i+j;
                    if (($970[i]>>>j&1) != 0) {
                        // A bit set in only one input takes that input's range. A bit set in both
                        // takes maxByte: maxByte(3,5) gives 5, but maxByte(0,5) gives 0.
                        if (((b.$970[i]>>>j)&1) == 0)
                            $973[pos] = a.$973[pos];
                        else if (((a.$970[i]>>>j)&1) == 0)
                            $973[pos] = b.$973[pos];
                        else
                            $973[pos] = maxByte(a.$973[pos], b.$973[pos]);
                    }
                }
            }
        }

        // update redundant bitflags
        $789();

        // copy bitflags
        $968 |= flags;

        // combine the other bitflags
        $967 = (byte) (a.$787() | b.$787());
        // turn off the 0x4 and 0x8 flags
        $967 &= ~0xc;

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
        byte flags = (byte) (a.$968 & ~b.$968);

        // copy infinity bitflags
        $968 &= 0xf;
        // xor leaves $972 untouched even when 0x20 is copied from a.
        $968 |= (byte) (a.$968 & 0xf0);

        // iterate through bit vectors
        for (int i = 0; i < 32; i++) {
            // update bit vector
            $970[i] = (byte) (a.$970[i] ^ b.$970[i]);
            // update range map
            if ($970[i] != 0) {
                for (int j = 0; j < 8; j++) {
                    if (($970[i]>>>j&1) != 0) {
                        // A set result bit comes from exactly one input, so its range is copied
                        // from that side.
                        if (((a.$970[i]>>>j)&1) != 0)
                            $973[8*i+j] = a.$973[8*i+j];
                        else
                            $973[8*i+j] = b.$973[8*i+j];
                    }
                }
            }
        }

        // update bitflags
        $789();

        // combine the other bitflags
        $967 = (byte) (a.$787() | b.$787());
        // turn off the 0x4 and 0x8 flags
        $967 &= ~0xc;

        return this;
    }

    // clear methods

    /**
     * De-initialize this class.
     */
    public void $792 ()
    {
        // clear super member
        super.$792();
        // clear minimum value
        $972 = 0;
    }


    // bit search methods

    /**
     * Find ith bit set, where bit 0 is found at position 1.
     *
     * @param ib i-th one-bit to search for
     * @return position of bit
     */
    public short $523 (short ib)
    {
        // Counts set bits from position 0 upward and returns the 0-based position of the ib-th
        // one. With bits 2, 5 and 9 set, ib=2 returns 5. With fewer than ib bits set, it returns
        // 256. When ib is 0, it returns 0 if bit 0 is clear; otherwise it returns 256.
        short numOnes = 0;
        short i;

        for (i = 0; i < 256; i++) {
            if ($799(i)) {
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
    public short $525 ()
    {
        // This vector keeps no bit sum, so $525 always returns 0 and $524 ignores its argument.
        return 0;
    }


    /**
     * Does nothing for this vector.
     */
    public void $524 (short sum)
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
        $228 temp = new RangeVector ();
        // Records are read until one has bit 2 of $967 set. Earlier records are overwritten, and
        // only that last record is totalled.
        do {
            temp.$795(raf);
        } while ((temp.$967 & 2) == 0);
        // total from the temp vector just read in
        if ((temp.$968 & 0x20) == 0) {
            // Adds the range byte of every set bit; bits 3 and 10 with ranges 4 and 6 give 10.
            for (int i = 0; i < 32; i++) {
                byte b = temp.$970[i];
                for (int j = 0; j < 8; j++) {
                    if ((b>>>j&1) != 0) {
                        total += temp.$973[8*i+j];
                    }
                }
            }
        }
        else {
            // With 0x20 set, the total is $972 alone and the range bytes are not read.
            total = temp.$972;
        }

        // Has extra bytes after the bitsum vector, so skip them.
        if ((temp.$788() & 0x10) != 0) {
            // Skipping these bytes leaves raf at the start of the next record.
            raf.skipBytes(temp.$796());
        }

        return total;
    }


    // abstract method stubs

    /**
     * Offset of zero bit.
     */
    protected int $534 ()
    {
        // Bit positions start at 0 with no offset.
        return 0;
    }


    /**
     * Implementation-specific initialization.
     */
    protected void $526 ()
    {
        return;
    }

}
