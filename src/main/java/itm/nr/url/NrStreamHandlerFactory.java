package itm.nr.url;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class NrStreamHandlerFactory implements URLStreamHandlerFactory {

  /**
   * Any protocol name gets a handler, so URLs with unknown schemes still parse.
   */
  public URLStreamHandler createURLStreamHandler(String protocol) {
    // Every protocol gets the same handler; its openConnection()
    // method throws an Exception.
    return new NrStreamHandler();
  }
}
