package itm.nr.invert;

/**
  This interface defines a set of constants used in inverting documents
 */
public interface InvertConstants {
  /**
   * Defines null value for vector indexes
   */
  public static final short NONE = -1;

  //Defines the binary masks used to build an index tree
  /**
   * Mask for determining if a node is a stub or not
   */
  public static final byte MASK_40 = (byte) 0x40;
  /**
   * Mask for determining the number of bytes used to encode the integer part
   * of the key
   */
  public static final byte MASK_20 = (byte) 0x20;
  /**
   * Mask for determining the number of bytes used to encode the pointer part
   * of the key
   */
  public static final byte MASK_10 = (byte) 0x10;
  /**
   * Mask for determining if a node is a header or not
   */
  public static final byte MASK_80 = (byte) 0x80;

  /**
   * Always added to the final node of any level when content
   */
  public static final byte VALUE_16 = (byte) 0x10;
  /**
   * Always added to every stub node
   */
  public static final byte VALUE_8 = (byte) 0x08;
  /**
   * Always added to every content node
   */
  public static final byte VALUE_4 = (byte) 0x04;
  /**
   * Always added to every header node
   */
  public static final byte VALUE_2 = (byte) 0x02;
  /**
   * Always added to every node with link information
   */
  public static final byte VALUE_1 = (byte) 0x01;

  /**
   * Used to define that a stub is complete if one value already taken is supplied
   */
  public static final byte MASK_A0 = (byte) 0xa0;

  /**
   * Used to define that a stub is complete if another value already taken is supplied
   */
  public static final byte MASK_C0 = (byte) 0xc0;

  /**
   * Used to define long format headers
   */
  public static final byte VALUE_18 = (byte) 0x12;

  /**
   * Used to define new formats when stub bit is set
   */
  public static final byte MASK_60 = (byte) 0x60;
  /**
   * Defines the number of bytes in a byte count
   */
  public static final int COUNT_3 = 3;

  /**
   * A buffer size of 256
   */
  public static final int SIZE_256 = 256;
}
