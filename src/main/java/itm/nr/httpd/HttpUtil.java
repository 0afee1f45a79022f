/*
 * Builds raw HTTP/1.0 responses as byte arrays: a header is assembled as a string, converted to
 * bytes and concatenated with a body. The two page builders read an HTML file from the configured
 * temporary HTML directory in 2048-byte chunks when it is readable, and otherwise generate a small
 * inline HTML page. `mimeType` supplies the Content-type, preferring an etc/mime.cfg mapping file
 * and falling back to a built-in table for a few extensions. An `IOException` while a page builder
 * reads its file is logged and reported by a null return.
 */
package itm.nr.httpd;

import itm.nr.util.Config;
import itm.nr.util.HttpConstants;
import itm.nr.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * HttpUtil contains static utility methods for modifying and formatting 
 * http data in and out of the server.
 */

public class HttpUtil implements HttpConstants 
{  
  public static byte[] toBytes (String s) {
    byte[] b = new byte[s.length()];
    // The deprecated `getBytes` overload keeps only the low 8 bits of each char, so the array has
    // exactly one byte per char and any character above Latin-1 loses its high byte.
    s.getBytes(0, b.length, b, 0);
    return b;
  }
  
  public static byte[] concat (byte[] a, byte[] b) {
    // A null first array returns the second array itself, so an accumulation can start from null;
    // otherwise a new array holds `a` followed by `b`.
    if (a == null) {
      return b;
    }
    byte[] ab = new byte[a.length + b.length];
    System.arraycopy(a, 0, ab, 0, a.length);
    System.arraycopy(b, 0, ab, a.length, b.length);
    return ab;
  }
  
  public static byte[] responseHeader (String contentType, int len, String moved) {
    // `moved` must not be null: an empty string gives 200 OK, and any other value gives a 301 with
    // that value as the Location.
    if (moved.length() != 0) {       // Moved permanently
      return buildHeader (301, "Moved Permanently", contentType, len, moved);
    }
    return buildHeader (200, "OK", contentType, len, "");
  }
  
  /**
   * The contentType argument is written as the Content-type value, so callers pass a MIME type here.
   * The header ends with an empty CRLF line.
   */
  public static byte[] buildHeader (int code, String codestring, String contentType, int len, String moved) {
    Date d = new Date();
    // Content-length is written only for `len > 0`, so passing 0 omits it. For example, 200, "OK",
    // "text/html", 12, "" gives the status line "HTTP/1.0 200 OK", then Date, Server, Content-type
    // and "Content-length: 12" lines, and a closing blank line.
    String header = "HTTP/1.0 " 
      + code + " " 
      + codestring       + "\r\n"
      + "Date: "         + d.toGMTString()   + "\r\n"
      + "Server: "       + "Java/"           + "1.0"   +  "\r\n"
      + ((moved.length() != 0) ? ("Location: " + moved + "\r\n") :  "")
      + "Content-type: " + contentType       + "\r\n"
      + ((len > 0) ? ("Content-length: " + len   + "\r\n") : "")
      + "\r\n";
   return toBytes(header);
  }

  /**
   * Gives the contents of a 404-able file back to the requestor.
   * @param int Response code.
   * @param String Msg for response code.
   * @param String A bad URL given by the client that caused this page to be returned.
   * @return byte[] A data array of HTTP response header concatenated with an HTML page.
   */

  public static byte[] errorPage (int code, String codestring, String errordoc) {
    
    try {
      // The file's content is sent unchanged, so `code`, `codestring` and `errordoc` appear only
      // in the generated fallback page.
      String fileName = Config.getTempHtmlDir() + "/sorry.html";
      File file = new File (fileName);
      if (file.exists() && file.canRead()) {
        boolean first = true;
        int n; 
        byte[] totbufstream = new byte[2048];
        byte[] bufstream = new byte[2048];
        InputStream in = new FileInputStream (file);
        // The length comes from `available()` on the freshly opened stream, before any read, and
        // is written as the Content-length.
        byte[] header = responseHeader(mimeType(fileName), in.available(), "");
        // `read` fills up to 2048 bytes and returns -1 at end of file; `head` trims each chunk to
        // the n bytes actually read before it is appended.
        while ((n = in.read (bufstream)) >= 0) {
          if (first) {
            totbufstream = head(bufstream, n);
            first = false;
          }
          else {
            totbufstream = concat(totbufstream, head(bufstream, n));
          }            
        }
        in.close();        
        return concat(header, totbufstream);
      }
      else {
        StringBuffer error = new StringBuffer();
        error.append (
            "<body bgcolor=\"#ffcc66\">\r\n<center>Bluefield Systems Ltd.<br><hr></center>"
            + "<h1>" + code + " " + codestring + "</h1>" + "\r\n");
        // `errordoc` carries a URL given by the client, so it goes through `escapeHtml` before
        // being placed in the page.
        if (errordoc != null) {
          error.append ("Error when fetching URL: " + escapeHtml(errordoc) + "\r\n");
        }
        error.append ("</body>\r\n");        
        // Length 0 leaves out Content-length, so under HTTP/1.0 the client reads the body until
        // the connection closes.
        return concat(responseHeader("text/html", 0, ""), toBytes(error.toString()));
      }
    }
    catch (IOException e) {
      Log.toScreen ("IOException on GET request handling");
      Log.log (logTag(), e, "Unable to handle GET request");
      // Callers must handle this null result.
      return null;
    }
  }
  
  /**
   * Gives the highlight page back to the requestor, or a notice that
   * highlighting is not supported when that page is missing.
   * @return byte[] A data array of HTTP response header concatenated with an HTML page.
   */

  public static byte[] highlightPage () {
    
    try {
      // Same chunked read as in `errorPage`, applied to highlight.html in the same directory.
      String fileName = Config.getTempHtmlDir() + "/highlight.html";
      File file = new File (fileName);
      if (file.exists() && file.canRead()) {
        boolean first = true;
        int n; 
        byte[] totbufstream = new byte[2048];
        byte[] bufstream = new byte[2048];
        InputStream in = new FileInputStream (file);
        byte[] header = responseHeader(mimeType(fileName), in.available(), "");
        while ((n = in.read (bufstream)) >= 0) {
          if (first) {
            totbufstream = head(bufstream, n);
            first = false;
          }
          else {
            totbufstream = concat(totbufstream, head(bufstream, n));
          }            
        }
        in.close();        
        return concat(header, totbufstream);
      }
      else {
        StringBuffer error = new StringBuffer();
        error.append (
            "<body bgcolor=\"#ffcc66\">\r\n<center><img src=\"/images/alogo.gif\" alt=\"Northwind\"><br>"
            + "<hr></center><h1>No support!</h1>" + "\r\n");
        error.append ("This server supports highlighting for files up to 100K " + "\r\n");
        error.append ("</body>\r\n");        
        String page = error.toString();
        // Unlike the `errorPage` fallback, this one sends a Content-length; `page.length()` counts
        // chars, which equals the byte count because `toBytes` writes one byte per char.
        return concat(responseHeader ("text/html", page.length(), ""), toBytes(page));
      }
    }
    catch (IOException e) {
      Log.toScreen ("IOException on GET request handling");
      Log.log (logTag(), e, "Unable to handle GET request");
      return null;
    }
  }

  public static String mimeType (String fileName) {
    String mime = null;
    String ext = null;
    // The relative path "etc/mime.cfg" is resolved against the process's working directory.
    File file = new File ("etc/mime.cfg");
    try {
      // The extension after the last dot is lowercased, so "Index.HTML" gives "html"; a name with
      // no dot is treated as text/plain.
      int lastDot = fileName.lastIndexOf ('.');
      if (lastDot < 0) {
        return "text/plain";
      }
      ext = new String (fileName.substring (lastDot + 1, fileName.length())).toLowerCase();
    }
    catch (StringIndexOutOfBoundsException e) {
      return "text/plain";
    }
    if (file.exists() && file.canRead()) {
      try {
        RandomAccessFile in = new RandomAccessFile (file, "r");
        String key;
        // Lines are matched by prefix, so the first line starting with the extension wins; with
        // ext "htm", a line "html=text/html" matches. The value returned is everything after the
        // first '=', and if no line matches, the result is text/plain.
        while ((key = in.readLine()) != null) {
          if (key.startsWith (ext)) {
            try {
              mime = new String (key.substring (key.indexOf ('=') + 1, key.length()));
              in.close();
              return mime;
            }
            catch (StringIndexOutOfBoundsException e) {
              in.close();
              return "text/plain";
            }
          }
        }
        in.close();
        return "text/plain";
      }
      catch (IOException e) {
        // After an `IOException`, control falls through to the final return with `mime` still
        // null.
        e.printStackTrace();
      }
    }
    else {
      // This built-in table is used only when the mapping file is missing or unreadable, and
      // unknown extensions map to text/plain.
      if (ext.equals("html") || ext.equals("htm") || ext.equals("htm?")) {
        mime = "text/html";
      }
      else if (ext.equals("class")) {
        mime = "application/octet-stream";
      }
      else if (ext.equals("gif")) {
        mime = "image/gif";
      }
      else if (ext.equals("jpg")) {
        mime = "image/jpg";
      }
      else {
        mime = "text/plain";
      }
    }
    return mime;
  }

  /**
   * Escapes characters that have a meaning in HTML markup.
   */
  private static String escapeHtml (String s) {
    StringBuffer out = new StringBuffer();
    // Only <, >, & and the double quote are replaced; for example, a<b becomes a&lt;b.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  
  /**
   * Copies the first n bytes of `b` into a new array; n must lie between 0 and `b.length`.
   */
  private static byte[] head (byte[] b, int n) {
    byte[] r = new byte[n];
    System.arraycopy(b, 0, r, 0, n);
    return r;
  }
  
  private static String logTag () {
    return "NRHTTPUtil";
  }
  
}
