/*
 * Holds the content of a byte stream in memory and hands it out one character at a time from a
 * movable cursor. The constructor fills the buffer once. read then advances position until it
 * reaches the number of bytes actually received, and seek moves the cursor, capped at that count.
 */
package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ByteSource extends Source implements
        SourceConstants {

    private int position;
    private int size;
    private byte[] buffer=new byte[
        DEFAULT_BUFFER_SIZE];

    // Reads the whole content into a buffer owned by this instance.
    public ByteSource(InputStream input,int contentSize)
            throws IOException {
        label=getClass().getName();
        size=contentSize;
        if (size<0)
            size=0;
        if (size>buffer.length)
            buffer=new byte[size];
        int c,i=0,j=size;
        while (j>0 && (c=input.read(buffer,i,j))!=-1) {
            i+=c; j-=c;
        }
        // If the stream ends early, size becomes the number of bytes actually read, which can be
        // less than contentSize.
        size=i;
    }

    public char read()
            throws EOFException {
        if (position==size)
            throw new EOFException();
        else
            return((char)
                (buffer[position++] & 0xFF));
    }

    public void seek(int newPos) {
        position=newPos;
        if (position>size)
            position=size;
    }

    public int position() {
        return(position);
    }

}
