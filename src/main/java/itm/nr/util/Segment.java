package itm.nr.util;

import java.io.PrintStream;

/** a portion of bytes of any data at an offset */
public class Segment implements Cloneable {
  public int offset = 0;  // offset in the data
  public int size = 0;    // data byte size
  private int tag;

  /**
   * Object.clone already copies every field, including tag. This returns null only if cloning were
   * unsupported, which Cloneable rules out.
   */
  public synchronized Object clone() {
    try {
            Segment s = (Segment)super.clone();
      s.offset = this.offset;
      s.size = this.size;
      return s;
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public void printInfo(PrintStream ps) {
    ps.println("offset: " + offset);
    ps.println("size: " + size);
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  public int getTag() {
    return tag;
  }

}
