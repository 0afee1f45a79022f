package itm.nr.httpd;

import itm.nr.serve.DesktopServer;
import itm.nr.util.HttpConstants;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * HttpDaemon is a threaded http server designed to serve HTML pages.  The 
 * HttpDaemon is used with the HTML graphical user interface to NetResults.
 */
public class HttpDaemon extends Thread implements HttpConstants
{
  
  private int port;
  private String docRoot;
  private Socket client;
  private Object handler;

  /**
   * Set only by the constructor, and only when the handler is a DesktopServer instance.
   */
  private boolean localOnly = false;

  /**
   * How long, in milliseconds, the accept loop waits for a client's request before it drops the
   * connection and takes the next one.
   */
  private static final int REQUEST_TIMEOUT = 5000;
  
   /**  
    * Called once to prepare to run the thread.
    * @param int Thread priority
    * @param int TCP port that the http service will occupy
    * @param String The document root on the computer's drive
    * @param Object The handler (a DesktopServer instance restricts the service to local users)
    */
   
  public HttpDaemon (int pri, int port, String docRoot, Object handler) {
    setPriority (pri);
    this.handler = handler;
    this.port = port;
    this.docRoot = docRoot;
    if (this.handler instanceof DesktopServer) {
      this.localOnly = true;
    }
    // Every field must be assigned before start(), because run() reads them on the new thread.
    start ();
  }

  /**  
   * The thread that is the server.  Accepts http connections and passes 
   * GET requests to a request handler.
   */
   
  public void run () {
    try {
      Log.log (logTag (), "Http Service starts at port: " + port, 2);
      File dr = new File(docRoot);
      // mkdir returns false when the directory already exists or its parent is missing. In either
      // case nothing is logged.
      if (dr.mkdir()) {
        Log.toScreen("Created docRoot directory: " + dr.getAbsolutePath());        
        Log.log (logTag (), "Created docRoot directory: " + dr.getAbsolutePath(), 2);
      }
      ServerSocket srv = new HttpServerSocket (port);
      OutputStream output;
      InputStream  input;
      String       request;
      while (true) {
        client = srv.accept ();
        client.setSoTimeout(REQUEST_TIMEOUT);
        // A restricted server still reads the request before sending 403. If the read yields null,
        // nothing is written.
        if (localOnly && !isLocal(client)) {
          // Don't allow remote access when restricted to local users
          try {
            input = client.getInputStream (); 
            output = client.getOutputStream ();  
            if ((request = readRequestLine(input)) != null) {
              output.write(HttpUtil.errorPage(403, "Refusing non-local request", ""));
              output.flush();
              // Closing a socket's output stream also closes the socket.
              output.close();
              output = null;
              input.close();
              input = null;
            }
          }
          catch (IOException e) {
            Log.log (logTag(), e, "Unable to send http response");
          }
          closeClient(client);
        }
        else {
          output = client.getOutputStream ();  
          if ((request = readRequestLine (client.getInputStream())) != null) {
            switch (requestType(request)) {
              case 1:
                // The socket is handed to GetHandler, and this loop does not close it.
                new GetHandler (request, client, docRoot, this); 
                break;
              default:
                // Unsupported requests are logged and the connection closed. No response is written to the client.
                unsupported(request);
                closeClient(client);
            }
          }
          else {
            closeClient(client);
          }
        }
      }
    }
    catch (SocketException e) {
      Log.toScreen ("Unable to create http service - port " + port + " may be in use");      
      Log.log (logTag(), e, "Unable to create http service");
      System.exit (1);
    }
    catch (IOException e) {
      Log.toScreen ("Unable to create http service");
      Log.log (logTag(), e, "Unable to create http service");
      System.exit (1);
    }
    finally {
      if (client != null) {
        try {
          client.close ();
        } catch (IOException i) {
          i.printStackTrace ();
        }
      }
    }
  }

  /**  
   * Determines if a socket is local.
   * @param Socket The socket in question
   * @return boolean True if socket is local else false.  If it fails, false
   */
   
  private static boolean isLocal(Socket socket) {
    try {
      InetAddress a, s[];
      a = socket.getInetAddress();
      if (a.isLoopbackAddress() || a.toString().equals ("127.0.0.1/127.0.0.1"))
        return true;                
      // Otherwise the peer is compared with every address registered for this host's name. An
      // UnknownHostException leads to false.
      s = InetAddress.getAllByName (InetAddress.getLocalHost().getHostName());
      for (int i = 0; i < s.length; ++i)
        if (a.equals (s[i])
            || a.toString().equals ("localhost/127.0.0.1"))
          return true;
    } 
    catch (UnknownHostException e) {
      Log.toScreen ("Unable to identify a host");
      Log.log (logTag(), e, "Unable to identify a host");
    }
    return false;
  }

  /**  
   * Handles an unsupported http request.
   * @param String The request string
   */
   
  private static void unsupported (String request) {
    Log.toScreen ("Unsupported http request");
    Log.log (logTag(), "Unsupported request: " + request, 0);
   }

  /**  
   * Reads the request line from the http sent by the client.
   * @param InputStream http data stream
   * @return String The request string minus the carriage returns
   */

  private static String readRequestLine (InputStream input) {
    
    final int MAXLENGTH = 2048;

    try {
      int i;
      int ofs = 0;
      byte[] b = new byte[MAXLENGTH];
      boolean afterLineFeed = false;
      while ((i = input.read()) != -1) {
        switch (i) {
          case '\r':       // Carriage return.
            continue;
          case '\n':       // Line feed
            if (afterLineFeed) {
              return new String (b, 0, 0, ofs);
            }
            afterLineFeed = true;
            break;
        }
        if (i != '\n') {
          afterLineFeed = false;
        }
        // The check comes before the store, so at most 2048 bytes are kept. Line feeds between
        // header lines count toward that limit, but carriage returns do not.
        if (ofs >= MAXLENGTH) {
          Log.toScreen("Http request line too long - ignoring request");
          Log.log (logTag(), "Request line exceeds " + MAXLENGTH + " bytes", 0);
          return null;
        }
        b[ofs++] = (byte)i;
      }
    }
    catch (IOException ioe) {
      Log.toScreen("IOException  while receiving http request");
      Log.log (logTag(), ioe, "Receive Error");
    }
    return null;
  }

  /**
   * Gets the type of an http request.
   * @param String the request
   * @return int 1 for a GET request, 2 otherwise
   */

  private static int requestType (String request) {
    if (request.regionMatches(true, 0, "get", 0, 3)) {
      return 1;
    }
    return 2;
  }

  /**
   * Returns the value from the first "&"-separated token that starts with name and "=". With name
   * "q" and "a=1&q=cat" the result is "cat". If no token matches, the result is "".
   */
  public static String getParam (String name, String request) {
    StringTokenizer parser = new StringTokenizer(request, "&");    
    while (parser.hasMoreTokens()) {
      String tmp = parser.nextToken();
      if (tmp.startsWith(name + "=")) { 
        String ans = tmp.substring(name.length() +1); // +1 for equal sign
        if (ans != null) { 
          return ans;
        } 
      }
    } 
    return "";
  }

  private static void closeClient (Socket socket) {
    try {
      socket.close ();
    } catch (IOException e) {
      Log.log (logTag(), e, "Unable to close http connection");
    }
  }

  public static String logTag () {
    return "NRHTTPDeamon";
  }
  
}
