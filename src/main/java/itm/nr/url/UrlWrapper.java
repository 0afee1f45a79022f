/*
 * Wraps a URL and hands equality, hashing, text, protocol and port queries to it. Loading the
 * class installs NrStreamHandlerFactory, so URLs built afterwards can be parsed but not opened.
 */
package itm.nr.url;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlWrapper {

  static {
    // set URL stream handler factory such that URL constructor will call
    // NrStreamHandlerFactory
    URL.setURLStreamHandlerFactory(new NrStreamHandlerFactory());
  }

  protected URL url;


  public UrlWrapper(String spec) throws MalformedURLException {
    url = new URL(spec);
  }
  public UrlWrapper(URL urlObj) {
    url = urlObj;
  }

  public URL getUrl() {
    return url;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof UrlWrapper))
      return false;
    return url.equals(((UrlWrapper)obj).url);
  }

  public int hashCode() {
    return url.hashCode();
  }

  public String toString() {
    return url.toString();
  }

  public String getPortSuffix() {
    int port = url.getPort();
    if (port != -1)
      return new StringBuffer(":").append(Integer.toString(port)).toString();
    else
      return "";
  }
  
  public String getProtocol() {
	  return url.getProtocol();
  }
}
