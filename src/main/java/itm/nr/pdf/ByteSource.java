package itm.nr.pdf;

import java.io.IOException;

public abstract class ByteSource {
    // closes this stream
    public abstract void close()
        throws IOException;

    // returns the position within the stream
    public abstract long getPosition()
        throws IOException;

    // gets the length of this stream
    public abstract long length()
        throws IOException;

    // seeks the stream
    public abstract void seek(long pos)
        throws IOException;

    // read bytes
    public abstract int read(byte[] buffer, int start, int count)
        throws IOException;
}
