package itm.nr.httpd;

import itm.nr.util.$161;
import itm.nr.util.$221;
import itm.nr.util.$270;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * HttpServletThread is a threaded http server designed to be used without the
 * Java servlet library to deliver search results to a http client (typically, 
 * a browser).
 */
public class HttpServletThread extends Thread implements $161
{
  /**
   * The servlet
   */
  
  private static $64 servlet = null;
  
   /**  
    * Called once to prepare to run the thread.
    */
   
  public HttpServletThread () {
    // The constructor also starts the thread, so constructing an instance launches the service.
    // Calling start() again would throw IllegalThreadStateException.
    setPriority ($221.$1162);
    start ();
  }

  /**  
   * The thread that is the servlet.  Accepts http connections and passes the 
   * requests to a core servlet which processes the request and returns an HTML
   * page with results.
   */
   
  public void run () {
    
    try {

      OutputStream  output;
      InputStream   input;
      Socket        conn;
      String        request;
      // If the port cannot be bound, control goes to one of the catch blocks below, and they exit
      // the whole process.
      ServerSocket  srv = new ServerSocket ($270.$993());

      Log.log (logTag (), "Servlet service starts on port: " + $270.$993(), 2);
      
      // servlet is static, so all instances share one handler, created on the first run.
      if (servlet == null) {
        servlet = new $64();
      }
      
      System.out.println("Waiting for the client's request !!!");
      
      // Connections are served one at a time, so the next accept waits until the current request
      // is fully handled.
      while (true) {
        conn   = srv.accept ();
        output = conn.getOutputStream ();
        input  = conn.getInputStream ();
        
        // Only requests whose three-letter method is followed by " /?", such as "GET /?q=x
        // HTTP/1.0", are passed on. Any other path gets no reply.
        if ((request = readRequestLine(input)) != null) {
          if (request.startsWith(" /?", 3)) {
            switch (requestType(request)) {
              case 1:
                serve (request, output); 
                break;
              default:
                unsupportedRequest(request, output);
                break;
            }
          }
        } 
        input.close();
        output.close();
        conn.close();
      } 
    }
    catch (SocketException e) {
      // SocketException must be caught before its superclass IOException, or this handler could
      // never be reached.
      Log.toScreen ("Unable to create http service - port " + 6018 + " may be in use");
      Log.log (logTag(), e, "Unable to create http service");
      System.exit (1);
    }
    catch (IOException e) {
      Log.toScreen ("Unable to create http service");
      Log.log (logTag(), e, "Unable to create http service");
      System.exit (1);
    }
  }
  
  /**  
   * Handles an unsupported http request.
   * @param String The request string
   * @param OutputStream Where to write the response to
   */
   
  private static void unsupportedRequest (String request, OutputStream output) {
    $265.$961("Unsupported request: " + request);
  }
  
  /**  
   * Serves a http request.
   * @param String The request string
   * @param OutputStream Where to write the response to
   */
   
  private static void serve (String request, OutputStream output) {
    try {
      servlet.$169(request , output);
    }
    catch (java.io.IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  /**  
   * Reads the request line from the http sent by the client.
   * @param InputStream http data stream
   * @return String The request string
   */
   
  private static String readRequestLine (InputStream input) {
    
    final int MAXLENGTH = 2048;

    try {
      int i;
      int ofs = 0;
      byte[] b = new byte[MAXLENGTH];
      boolean cr = false;
      // Reads until two line feeds in a row, after carriage returns are dropped, so the result is
      // the whole header block. For example, "GET /?a HTTP/1.0\r\nHost: h\r\n\r\n" yields "GET /?a
      // HTTP/1.0\nHost: h". End of stream before that returns null.
      while ((i = input.read ()) != -1) {
        switch (i) {
          case '\r':       // Carriage return.
            continue;
          case '\n':       // Line feed
            if (cr) {
              // A hibyte of 0 maps each byte to the char with the same value.
              return new String (b, 0, 0, ofs);
            }
            cr = true;
            break;
        }
        if (i != '\n') {
          cr = false;
        }
        b[ofs++] = (byte)i;
      }
    }
    catch (IOException ioe) {
      $265.$961("Receive Error");
    }
    catch (ArrayIndexOutOfBoundsException ioe) {
      // A header block longer than MAXLENGTH bytes overflows b and ends here, and null is
      // returned.
      Log.toScreen("ArrayIndexOutOfBoundsException  while receiving http request - we are receiving garbage from that connection");
      Log.log(logTag(), ioe, 
          "ArrayIndexOutOfBoundsException due to a garbage stream of bytes from virtual connection.");
    }
    return null;
  }

  /**
   * Gets the type of an http request.
   * @param String the request
   * @return int 1 for a GET request, 2 otherwise
   */

  private static int requestType (String request) {
    // The match ignores case, so "get", "GET" and "Get" are all type 1.
    if (request.regionMatches(true, 0, "get", 0, 3)) {
      return 1;
    }
    return 2;
  }

  private static String logTag () {
    return "NRHTTPServlet";
  }  
}
