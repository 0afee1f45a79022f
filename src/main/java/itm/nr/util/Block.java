package itm.nr.util;

import java.io.PrintStream;

/**
 * Low level structure for tracking a block of byte data.
 */
public class Block implements Cloneable {

    public int offset = 0;
    public int size = 0;

    private int tag;

    /**
     * super.clone already copies every field, tag included. CloneNotSupportedException cannot
     * occur because the class is Cloneable.
     */
    public synchronized Object clone() {
        try {
            final Block b =  (Block)super.clone();

            b.offset = this.offset;
            b.size = this.size;

            return b;
        } catch (CloneNotSupportedException x) {
            return null;
        }
    }

    /**
     * Prints offset and size only; the tag is not shown.
     */
    public void dump(final PrintStream out) {
        out.println("offset: " + offset);
        out.println("size: " + size);
    }

/**
 * Tag field may be used to carry an integer value of some type.
 */
    public void setTag(final int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

}
