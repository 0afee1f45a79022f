package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

/** 
 * An input source that allows certain random access 
 * services to a ContentReader.
 */

public abstract class ContentSource implements ContentInput {
   
   /** Open the input source
    * @param url The URL describing the needed content data.
    */
   public abstract void open(URL url) throws IOException;
   public abstract void close();
   /**
    * Reading past the end of the data raises EOFException, and scanners treat that as the end of
    * input.
    */
   public abstract char readChar() throws EOFException, IOException;
   public abstract void seekTo(int offset) throws IOException, EOFException;
   public abstract int getPosition();
   public abstract int getLength() throws IOException;
}
