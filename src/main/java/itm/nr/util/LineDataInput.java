package itm.nr.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds a byte-wise line reader to a DataInputStream. Every other DataInput or InputStream read
 * passes straight through. The CR/LF state is kept between readLine calls.
 */
public class LineDataInput 
    extends InputStream
    implements DataInput
{
  // Buffer to hold chars of line read
  private char[] lineBuf;

  // Indicates last byte read was CR
  private boolean afterCr = false;

  // Indicates last byte read was LF
  private boolean afterLf = false;

  // Wrapped input stream
  private DataInputStream in;

  /**
   *	Constructor
   */
  public LineDataInput ( InputStream iStream ) {
    in = new DataInputStream( iStream );
  }

  /**
   *	Read input until end-of-line (or CR/LF) is reached.
   *
   *	@return String of characters read.  Null is returned if end-of-file
   *		reached without receiving any data.
   */
  public String readLine () 
    throws IOException
  {
    int curpos=0;
    int ach;
    char newbuf[];

    // Initialize buffer if necessary
    if (lineBuf == null) {
      lineBuf = new char[128];
    } // if
    // lineBuf is reused across calls and only ever grows.
    char[] buf = lineBuf;
    int limit = buf.length;

    while (true) {
      ach = in.read();
      switch (ach) {
        case -1:
        case 10:
          // An LF ends the line unless it directly follows a CR. In that case it is skipped, so CR
          // LF counts as one terminator.
          if (!afterCr) {
            afterLf = true;
            afterCr = false;
            break;
          }
          else if (afterCr) {
            afterCr = false;
            continue;
          }
        case 13:
          // A CR directly after an LF is kept as line data
          if (!afterLf) {
            afterCr =  true;
            afterLf = false;
            break;
          }
        default:
          // limit counts the free slots left. On overflow the buffer grows by 128: at 128 chars it
          // becomes 256, with 127 slots left after this one.
          if (--limit<0) {
            newbuf = new char[curpos+128];
            limit = newbuf.length-curpos-1;
            System.arraycopy(lineBuf,0,newbuf,0,curpos);
            lineBuf = newbuf;
            buf = newbuf;
          }
          // Each byte becomes one char, with no charset decoding.
          buf[curpos++] = (char)ach;
          afterCr = false;
          afterLf = false;
          continue;
      } // switch
    
      // Null only when no data came before the end marker; a partial last line is still returned.
      if (ach == -1 && curpos == 0) {
        return null;
      }

      // The chars are copied, so the returned string does not share the reused buffer.
      return String.copyValueOf(buf,0,curpos);
    } // while
  } // readLine 

  // From DataInputStream
   
  public int skipBytes (int n)
    throws IOException
  {
    return in.skipBytes( n );
  } 

  public boolean readBoolean ()  
    throws IOException
  {
    return in.readBoolean();
  }

  public byte readByte ()  
    throws IOException
  {
    return in.readByte();
  }

  public int readUnsignedByte ()  
    throws IOException
  {
    return in.readUnsignedByte(); 
  }

  public short readShort ()  
    throws IOException
  {
    return in.readShort();
  }

  public int readUnsignedShort ()  
    throws IOException
  {
    return in.readUnsignedShort();
  }

  public char readChar ()  
    throws IOException
  {
    return in.readChar();
  }

  public int readInt ()  
    throws IOException
  {
    return in.readInt();
  }

  public long readLong ()  
    throws IOException
  {
    return in.readLong();
  }

  public float readFloat ()  
    throws IOException
  {
    return in.readFloat();
  }

  /**
   * Returns -1 at end of stream.
   */
  public int read () 
    throws IOException
  {
    return in.read();
  } 
	
  public double readDouble ()  
    throws IOException
  {
    return in.readDouble();
  }

  public void readFully (byte[] b, int off, int len)  
    throws IOException
  {
    in.readFully( b, off, len );
  } 
 	
  public void readFully (byte[] b)  
    throws IOException
  {
    in.readFully( b );
  }

  public String readUTF ()  
    throws IOException
  {
    return in.readUTF();
  }

} // class LineDataInput
