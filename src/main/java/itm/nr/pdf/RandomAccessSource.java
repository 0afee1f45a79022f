package itm.nr.pdf;

import java.io.IOException;
import java.io.RandomAccessFile;

class RandomAccessSource extends ByteSource {
    private RandomAccessFile file;

    // create the input stream
    public RandomAccessSource(String fileName)
    throws IOException {
        file = new RandomAccessFile(fileName, "r");
    }

    // closes this stream
    public void close() throws IOException {
        file.close();
    }

    // returns the position within the stream
    public long getPosition() throws IOException {
        return file.getFilePointer();
    }

    // gets the length of this stream
    public long length() throws IOException {
        return file.length();
    }

    // seeks the stream
    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    // read bytes
    public int read(byte[] buffer, int start, int count)
    throws IOException {
        return file.read(buffer, start, count);
    }
}
