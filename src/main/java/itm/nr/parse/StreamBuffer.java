package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamBuffer
extends $26
implements ParserConstants {

  private int position;
  private int length;
  /**
   * Held per instance; replaced by a larger array when bufSize exceeds it, and never shrunk.
   */
  private byte[] buffer = new byte[BUFFER_SIZE];

  // Reads up to bufSize bytes from the stream into the instance's buffer.
  public StreamBuffer(InputStream in, int bufSize)
  throws IOException {
    $56 = getClass().getName();

    length = bufSize;

    if (length > buffer.length)
      buffer = new byte[length];

    int count = 0;
    int remaining = bufSize;
    int read = 0;

    read = in.read(buffer, count, remaining);
    count += Math.max(read, 0);
    remaining -= Math.max(read, 0);

    while (read != -1 && remaining > 0) {
      read = in.read(buffer, count, remaining);
      count += Math.max(read, 0);
      remaining -= Math.max(read, 0);
    }

    length = count;
  }

  public char readChar()
  throws EOFException {
    if (position == length)
      throw new EOFException();

    int tempPosition = position++;

    // The mask gives chars 0..255, so byte -23 reads as 233 rather than a negative value.
    return (char)(buffer[tempPosition] & 0xFF);
  }

  public void seek(int pos) {
    position = pos;

    if (position > length)
      position = length;
  }

  public int position () {
    return position;
  }
}
