/*
 * Declares an abstract character source that is opened from a URL, read one char at a time, and
 * repositioned through seek, position and length.
 */
package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

public abstract class CharSource implements SourceConstants
{
    public abstract void open(URL url) throws IOException;
    public abstract void close();
    public abstract char read() throws EOFException, IOException;
    public abstract void seek(int index) throws IOException, EOFException;
    public abstract int position();
    public abstract int length() throws IOException;
}
