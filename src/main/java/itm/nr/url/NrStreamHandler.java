package itm.nr.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler that allows URLs to be created but supports no I/O.
 */ 
public class NrStreamHandler extends URLStreamHandler {  

  /**
   * URLs using this handler can be parsed and compared, but every attempt to open one fails.
   */
  protected URLConnection openConnection(URL u) throws IOException {
    throw new IOException("class URLStreamHandlerNR is not implemented");
  }

}
