package itm.nr.util;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Variable-length encoding of non negative integers.
 */
public class CompressInt {
  
  /**
   * Compress integer into byte array
   * If integer is negative, return 0
   *
   * @param val    A non negative integer value
   * @param bytes  output byte array of size 5
   * @return       number of bytes
   */
  public static int encode(int val, byte[] bytes) {

    // Big-endian layout in which the first set bit of byte 0 gives the length. 1xxxxxxx holds
    // 0..127. 01xxxxxx plus 1 byte holds up to 16383. 001xxxxx plus 2 bytes holds up to 2097151.
    // 0001xxxx plus 3 bytes holds up to 268435455. Otherwise 0x0F is followed by 4 plain bytes.
    // For example, 300 encodes as 0x41 0x2C.
    int[] byte_val = new int[4];

    // All 5 bytes are cleared, so a reused array compares equal under equalsFive.
    for(int i = 0; i < 5; i++) {
      bytes[i] = 0;
    }
    if (val < 0) {
      return 0;
    }

    byte_val[3] = val & 0xFF;
    if (val < 128) {         // 1 byte
      bytes[0] = (byte)(0x80 | byte_val[3]);
      return 1;
    }
		
    byte_val[2] = (val & 0xFF00) >>> 8;
    if (val < 16384) {      // 2 bytes
      bytes[1] = (byte)byte_val[3];
      bytes[0] = (byte)(0x40 | byte_val[2]);
      return 2;
    }
    
    byte_val[1] = (val & 0xFF0000) >>> 16;
    if (val < 2097152) {    // 3 bytes
      bytes[2] = (byte)byte_val[3];
      bytes[1] = (byte)byte_val[2];
      bytes[0] = (byte)(0x20 | byte_val[1]);
      return 3;
    }
    
    byte_val[0] = (val & 0xFF000000) >>> 24;
    if (val < 268435456) {   // 4 bytes
      bytes[3] = (byte)byte_val[3];
      bytes[2] = (byte)byte_val[2];
      bytes[1] = (byte)byte_val[1];
      bytes[0] = (byte)(0x10 | byte_val[0]);
      return 4;
    }

    bytes[4] = (byte)byte_val[3];
    bytes[3] = (byte)byte_val[2];
    bytes[2] = (byte)byte_val[1];
    bytes[1] = (byte)byte_val[0];
    // 0x0F marks the 5-byte form. Its high nibble is 0, so decoders reach it only after the 1-4
    // byte checks fail.
    bytes[0] = 0xF;

    // bigger than 268435455
    return 5;
  }

  /**
   * return encoded length
   */
  public static int encodedLength(int val) {

    // The thresholds must stay identical to those in encode.
    if (val < 0) {
      return 0;
    }

    if (val < 128) {         // 1 byte
      return 1;
    }
    if (val < 16384) {       // 2 bytes
      return 2;
    }    
    if (val < 2097152) {     // 3 bytes
      return 3;
    }
    if (val < 268435456) {   // 4 bytes
      return 4;
    }

    // bigger than 268435455
    return 5;
  }


  /**
   * Decode compressed integer in byte array. This method does fill in
   * 'val' with the result.
   * @param val   returned value is filled into this object. It is left
   *              unchanged in case of an error
   * @param bytes byte array of compressed integer
   * @return the number of bytes the integer spans; 0 if there is an error
   */
  public static int decode(Counter val, byte[] bytes) {

    // should be of the same range as byte
    short[] byte_val = new short[5];

    // bytes must hold at least 4 elements, even for a 1-byte value.
    for(int i = 0; i < 4; i++) {
      byte_val[i] = (short)bytes[i];
      byte_val[i] &= 0xFF;
    }
    // cnt is the high nibble of byte 0: 8..15 means 1 byte, 4..7 means 2, 2..3 means 3 and 1 means
    // 4. 0 is valid only as the exact 0x0F marker. Anything else returns 0 and leaves val
    // unchanged.
    int cnt = (byte_val[0] & 0x0000F0) >>> 4;    
    if (cnt > 0x7) {               // 1 byte
      val.value = byte_val[0] & 0x7F;
      return 1;
    }
    if (cnt > 0x3) {              // 2 bytes
      val.value = ((byte_val[0] & 0x3F) << 8) | byte_val[1];
      return 2;
    }
    if (cnt > 0x1) {             // 3 bytes
      val.value = ((byte_val[0] & 0x1F) << 16) | (byte_val[1] << 8) | byte_val[2];
      return 3;
    }
    if (cnt == 0x1) {            // 4 bytes
      val.value = ((byte_val[0] & 0xF) << 24) | (byte_val[1] << 16) |
        (byte_val[2] << 8) | byte_val[3];
      return 4;
    }
    // bigger than 268435456
    if (byte_val[0] == 0xF) {    // 5 bytes
      byte_val[4] = (short)(bytes[4] & 0xFF);
      val.value = (byte_val[1] << 24) | (byte_val[2] << 16) |
        (byte_val[3] << 8) | byte_val[4];
      return 5;
    }
    
    // unkown encoding => ERROR
    return 0;
  }

 /**
   * Decode compressed integer in byte array. The value of the integer is
   * returned.If there is an error -1 is returned
   * @param bytes byte array of compressed integer
   * @return the decoded integer
   */
  public static int decodeValue(byte[] bytes) {

    // should be of the same range as byte
    short[] byte_val = new short[5];

    // Follows the same layout as decode, but returns the value itself, with -1 for an unknown
    // first byte.
    for(int i = 0; i < 4; i++) {
      byte_val[i] = (short)bytes[i];
      byte_val[i] &= 0xFF;
    }
    int cnt = (byte_val[0] & 0x0000F0) >>> 4;
    if (cnt > 0x7) {               // 1 byte
      return ((byte_val[0] & 0x7F));
    }
    if (cnt > 0x3) {              // 2 bytes
      return ( ((byte_val[0] & 0x3F) << 8) | byte_val[1]);
    }
    if (cnt > 0x1) {             // 3 bytes
      return (((byte_val[0] & 0x1F) << 16) | (byte_val[1] << 8) |
              byte_val[2]);
    }
    if (cnt == 0x1) {            // 4 bytes
      return (((byte_val[0] & 0xF) << 24) | (byte_val[1] << 16) |
              (byte_val[2] << 8) | byte_val[3]);
    }

    // bigger than 268435456
    if (byte_val[0] == 0xF) {    // 5 bytes
      byte_val[4] = (short)(bytes[4] & 0xFF);
      return ((byte_val[1] << 24) | (byte_val[2] << 16) |
              (byte_val[3] << 8) | byte_val[4]);
    }

    // unkown encoding => ERROR
    return -1;
  }


  
  /**
   * Read compressed integer from a RandomAccessFile. This method does fill in
   * 'val' with the result.
   * @param val   returned value
   * @param raf open RandomAccessFile
   * @return the number of bytes the integer spans.
   */
  public static int readFrom(Counter val, RandomAccessFile raf)
    throws IOException
    {
    // should be of the same range as byte
    short[] byte_val = new short[5];
    int cnt;

    // Reads the first byte, then only as many more as its length bits call for, which leaves the
    // file just past the integer. An unknown first byte is still consumed before 0 is returned.
    // End of file midway throws EOFException.
    byte_val[0] = (short)raf.readByte();
    byte_val[0] &= 0xFF;
    cnt = (byte_val[0] & 0x0000F0) >>> 4;

    if (cnt > 0x7) {               // 1 byte
      val.value = byte_val[0] & 0x7F;
      return 1;
    }
    if (cnt > 0x3) {              // 2 bytes
      byte_val[1] = (short)raf.readByte();
      byte_val[1] &= 0xFF;
      val.value = ((byte_val[0] & 0x3F) << 8) | byte_val[1];
      return 2;
    }
    if (cnt > 0x1) {             // 3 bytes
      byte_val[1] = (short)raf.readByte();
      byte_val[2] = (short)raf.readByte();
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      val.value = ((byte_val[0] & 0x1F) << 16) | (byte_val[1] << 8) | byte_val[2];
      return 3;
    }
    if (cnt == 0x1) {            // 4 bytes
      byte_val[1] = (short)raf.readByte();
      byte_val[2] = (short)raf.readByte();
      byte_val[3] = (short)raf.readByte();
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      byte_val[3] &= 0xFF;

      val.value = ((byte_val[0] & 0xF) << 24) | (byte_val[1] << 16) |
        (byte_val[2] << 8) | byte_val[3];
      return 4;
    }
    // bigger than 268435456
    if (byte_val[0] == 0xF) {    // 5 bytes
      byte_val[1] = (short)raf.readByte();
      byte_val[2] = (short)raf.readByte();
      byte_val[3] = (short)raf.readByte();
      byte_val[4] = (short)raf.readByte();
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      byte_val[3] &= 0xFF;
      byte_val[4] &= 0xFF;

      val.value = (byte_val[1] << 24) | (byte_val[2] << 16) |
        (byte_val[3] << 8) | byte_val[4];
      return 5;
    }
    
    // unkown encoding => ERROR
    return 0;
  }


  /**
   * Read compressed integer from a DataInput. The integer is not stored in a
   * reference.
   * @param d open DataInput
   * @return the integer value of stored value
   */
  public static int readValue(DataInput d)
    throws IOException
    {
    // should be of the same range as byte
    short[] byte_val = new short[5];
    int cnt;

    // DataInput.readByte throws EOFException at the end. An unknown first byte is consumed and -1
    // is returned.
    byte_val[0] = (short)d.readByte();
    byte_val[0] &= 0xFF;
    cnt = (byte_val[0] & 0x0000F0) >>> 4;

    if (cnt > 0x7) {               // 1 byte
      return ((byte_val[0] & 0x7F));
    }
    if (cnt > 0x3) {              // 2 bytes
      byte_val[1] = (short)d.readByte();
      byte_val[1] &= 0xFF;
      return (((byte_val[0] & 0x3F) << 8) | byte_val[1]);
    }
    if (cnt > 0x1) {             // 3 bytes
      byte_val[1] = (short)d.readByte();
      byte_val[2] = (short)d.readByte();
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      return (((byte_val[0] & 0x1F) << 16) | (byte_val[1] << 8) |
              byte_val[2]);
    }
    if (cnt == 0x1) {            // 4 bytes
      byte_val[1] = (short)d.readByte();
      byte_val[2] = (short)d.readByte();
      byte_val[3] = (short)d.readByte();
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      byte_val[3] &= 0xFF;

      return (((byte_val[0] & 0xF) << 24) | (byte_val[1] << 16) |
              (byte_val[2] << 8) | byte_val[3]);
    }
    // bigger than 268435456
    if (byte_val[0] == 0xF) {    // 5 bytes
      byte_val[1] = (short)d.readByte();
      byte_val[2] = (short)d.readByte();
      byte_val[3] = (short)d.readByte();
      byte_val[4] = (short)d.readByte();
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      byte_val[3] &= 0xFF;
      byte_val[4] &= 0xFF;

      return ( (byte_val[1] << 24) | (byte_val[2] << 16) |
               (byte_val[3] << 8) | byte_val[4]);
      }

    // unknown encoding => ERROR
    return -1;
  }


  /**
   * Read compressed integer from a BufferedInputStream. This method does fill in
   * 'val' with the result.
   * @param val   returned value
   * @param bi open BufferedInputStream
   * @return the number of bytes the integer spans.
   */
  public static int readFrom(Counter val, BufferedInputStream bi)
    throws IOException
    {
    // should be of the same range as byte
    short[] byte_val = new short[5];
    int cnt;

    // Follows the same layout and read order as the RandomAccessFile overload, but reads through
    // read() rather than readByte().
    byte_val[0] = (short)readByteOrEof(bi);
    byte_val[0] &= 0xFF;
    cnt = (byte_val[0] & 0x0000F0) >>> 4;

    if (cnt > 0x7) {               // 1 byte
      val.value = byte_val[0] & 0x7F;
      return 1;
    }
    if (cnt > 0x3) {              // 2 bytes
      byte_val[1] = (short)readByteOrEof(bi);
      byte_val[1] &= 0xFF;
      val.value = ((byte_val[0] & 0x3F) << 8) | byte_val[1];
      return 2;
    }
    if (cnt > 0x1) {             // 3 bytes
      byte_val[1] = (short)readByteOrEof(bi);
      byte_val[2] = (short)readByteOrEof(bi);
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      val.value = ((byte_val[0] & 0x1F) << 16) | (byte_val[1] << 8) | byte_val[2];
      return 3;
    }
    if (cnt == 0x1) {            // 4 bytes
      byte_val[1] = (short)readByteOrEof(bi);
      byte_val[2] = (short)readByteOrEof(bi);
      byte_val[3] = (short)readByteOrEof(bi);
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      byte_val[3] &= 0xFF;

      val.value = ((byte_val[0] & 0xF) << 24) | (byte_val[1] << 16) |
        (byte_val[2] << 8) | byte_val[3];
      return 4;
    }
    // bigger than 268435456
    if (byte_val[0] == 0xF) {    // 5 bytes
      byte_val[1] = (short)readByteOrEof(bi);
      byte_val[2] = (short)readByteOrEof(bi);
      byte_val[3] = (short)readByteOrEof(bi);
      byte_val[4] = (short)readByteOrEof(bi);
      byte_val[1] &= 0xFF;
      byte_val[2] &= 0xFF;
      byte_val[3] &= 0xFF;
      byte_val[4] &= 0xFF;

      val.value = (byte_val[1] << 24) | (byte_val[2] << 16) |
        (byte_val[3] << 8) | byte_val[4];
      return 5;
    }
    
    // unkown encoding => ERROR
    return 0;
  }



  private static int readByteOrEof(BufferedInputStream bi) throws IOException {
    int b = bi.read();
    if (b < 0) {
      throw new EOFException();
    }
    return b;
  }

    /**
   * Copy the encoded bytes from src to dst starting at the position
   * given in pos
   *
   * @param dst    Destination byte array
   * @param src    Source byte array
   * @return       number of bytes copied
   */
  static public int copyEncodedBytes(byte[] dst, byte[] src, Counter pos) {

    // Copies one encoded integer from src at pos into dst and advances pos past it. tmp walks the
    // marker bit through 0x80, 0x40 and so on, and each clear bit adds one byte, so 0x41 copies 2
    // bytes and 0x0F copies 5.
    short tmp = 128;
    int i = 1;
    
    dst[0] = src[pos.value++];
    try{
      while( (dst[0] & tmp) == 0) {
        dst[i++] = src[pos.value++];
        tmp = (short)(tmp >>> 1);
      }
    }catch(ArrayIndexOutOfBoundsException e) {
      Log.log("Compress", "Error read Compress Integer" + e, Log.ERROR);
      // By the time this is logged and rethrown, pos has already moved past the bytes read.
      throw e;
    }
    return i;
  }

  /**
   * Compares exactly 5 bytes whatever the encoded length, so bytes past a shorter encoding must
   * match too.
   */
  static public boolean equalsFive(byte[] str1, byte[] str2) {
    for(int i=0;i<5;i++) {
      if (str1[i] != str2[i])
  	return false;
    }
    return true;
  }
}
