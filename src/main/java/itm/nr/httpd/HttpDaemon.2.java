/*
 * Runs an HTTP listener on its own thread. The constructor stores the port, document root and
 * owner, then starts the thread, so `run` begins as soon as the object is built. `run` creates the
 * document root if it is absent, opens the server socket and loops forever accepting clients. Each
 * accepted socket gets a read timeout, and its request header is read up to the first blank line.
 * A GET request is handed with its socket to a `$38`, while any other method is logged and its
 * socket closed. A `SocketException` or `IOException` that escapes the loop ends the process with
 * exit status 1.
 */
package itm.nr.httpd;

import itm.nr.serve.$229;
import itm.nr.util.$161;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * HttpDaemon is actually a multi-threaded web server
 * As a server, accepts request from http clients in
 * order to serve http requests. GET requests are handed to a handler thread,
 * any other request is logged as unsupported.
 *
 */

public class HttpDaemon extends Thread implements $161 {
	private int port;
  private String docRoot;
	/**
	 * Most recently accepted client; the `finally` block in `run` closes whichever socket this
	 * holds when the loop ends.
	 */
	private Socket socket;
  private   ServerSocket serverSocket;
  private Object owner;
  private boolean serveMode = false;
  // milliseconds the accept loop waits for a client's request before it drops the connection
  private static final int REQUEST_TIMEOUT = 5000;

	/**
	 * `priority` goes to `Thread.setPriority`, so it must lie between `Thread.MIN_PRIORITY` and
	 * `Thread.MAX_PRIORITY` or an `IllegalArgumentException` is thrown.
	 */
	public HttpDaemon(int priority, int portInput,String docRootInput, Object parentInput) {
    setPriority(priority);
		owner = parentInput;
		port = portInput;
    docRoot = docRootInput;


    // `serveMode` is true only when the owner is a `$229`.
    if(owner instanceof $229){
			serveMode = true;
		}


		// `start` comes last so that `run` sees every field already assigned.
		start();
	}

	public void run() {
		try {
      Log.log(loggerName(),"Http Service starts at port: " + port,2);
	             File docRootDir = new File( docRoot );
	             // `mkdir` returns true only when it actually created the directory, so an
	             // existing `docRoot` is left alone and nothing is logged.
	             if (docRootDir.mkdir() == true) {
	                 Log.toScreen("Created docRoot directory: " + docRootDir.getAbsolutePath());
	                 Log.log( loggerName(), "Created docRoot directory: " + docRootDir.getAbsolutePath(), 2 );
	            }

	      serverSocket = new HttpServerSocket(port);

        while (true) {

            // `accept` blocks until a client connects, and each request is read on this thread
            // before the next connection is accepted.
            socket = serverSocket.accept();
               if (socket != null) {
            	   // With this timeout, a client that sends no blank line within 5000 ms makes
            	   // `read` throw `SocketTimeoutException`. That is an `IOException` caught inside
            	   // `readRequestLine`, which then returns null, so the socket is closed below
            	   // instead of stalling the loop.
            	   socket.setSoTimeout(REQUEST_TIMEOUT);

            	   String request = HttpDaemon.readRequestLine(socket.getInputStream());

            		if (request != null) {

                    switch (requestKind(request)) {
			            case 1: //GET
                       // The socket is passed on still open, and this loop does not close it; the
                       // `$38` also receives this daemon as its last argument.
                       new $38(request, socket, docRoot, this);
			            break;

			            default:
		            	logUnsupported(request);
		            	socket.close();

			            }
              } else {
                socket.close();
              }

           } //if socket
        }
      }
      catch (SocketException ex) {
        // `SocketException` is caught before `IOException` because it is a subclass, which gives a
        // failure to bind the port its own message.
        Log.toScreen(
          "Unable to create http service - port " + port + " may be in use"
          );
					Log.log( loggerName(), ex, "Unable to create http service" );
					System.exit(1);
			}
      catch( IOException ex ){
    	  			Log.toScreen("Unable to create http service");
    	  			Log.log(loggerName(), ex, "Unable to create http service");
    	  			System.exit(1);
			}

         finally {
            // Reached only when an exception ends the endless loop; closes the last accepted
            // socket.
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

    private static boolean isLocal( Socket socket ){

        try{

            InetAddress connectedAddress = socket.getInetAddress();

						if( connectedAddress.toString().equals("127.0.0.1/127.0.0.1") == true ){
								return true;
						}

						InetAddress[] hostAddress =
            			InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());


            for(int i=0;i<hostAddress.length;i++){

                if( connectedAddress.equals(hostAddress[i]) ||
										(connectedAddress.toString().equals("localhost/127.0.0.1"))){
                     return true;
                }
            }

        }catch( UnknownHostException ex ){
						Log.toScreen("Unable to identify a host");
						Log.log( loggerName(), ex, "Unable to identify a host" );
        }

        return false;
    }

    private static void logUnsupported(String strRequest) {
	    Log.toScreen("Unsupported http request");
      Log.log(loggerName(), "Unsupported request: " + strRequest, 0);
    }


	/**
	 * Reads the request up to the first empty line; carriage returns are skipped.
	 */
	private static String readRequestLine(InputStream is) {
		try {
			// Bytes are stored one at a time in a 2048-byte buffer, and `endOfLine` records that
			// the previous stored byte was a line feed. For "GET / HTTP/1.0\r\n\r\n" the carriage
			// returns are skipped and the first line feed is stored and sets the flag. The second
			// line feed then returns "GET / HTTP/1.0\n".
			byte[] buffer = new byte[2048];
			int count = 0;
			int endOfLine = 0;
			int ch;

			while ((ch = is.read()) != -1) {
				switch (ch) {
					case '\n':
						if (endOfLine != 0) {
							// The deprecated constructor with hibyte 0 turns each byte into the
							// char with the same low 8 bits, with no charset decoding.
							return new String(buffer, 0, 0, count);
						}
						else {
							endOfLine = 1;
						}
						break;

					case '\r':
						continue;

					default:
						endOfLine = 0;
				}
				if (ch != '\n') {
					endOfLine = 0;
				}

				// A header longer than 2048 stored bytes throws `ArrayIndexOutOfBoundsException`
				// here, which is caught below and yields null.
				buffer[count++] = (byte) ch;
			}
		}

    catch(IOException ex){
      Log.toScreen( "IOException  while receiving http request" );
      Log.log( loggerName(),ex,"Receive Error");

       }catch( ArrayIndexOutOfBoundsException ex ){
				Log.toScreen("ArrayIndexOutOfBoundsException  while receiving http request - we are receiving garbage from that connection");
					Log.log( loggerName(), ex, "ArrayIndexOutOfBoundsException due to a garbage stream of bytes from virtual connection." );
       }
    // Null is also returned when the stream ends before a blank line arrives.
    return null;
  }

	private static int requestKind(String request) {
		String strGetMethod = "get";

    	// Compares the first three characters with "get" ignoring case. "GET" and "get" give 1, as
    	// does any method starting with those letters, and anything else, such as "POST", gives 2.
    	if( request.regionMatches( true, 0, strGetMethod, 0, intGetMethodLength ) == true ){
				return 1;
			}
		return 2;
	}

	private final static int intGetMethodLength = 3;


  /**
   * Splits `paramString` on '&' and returns the text after "param=" in the first matching piece,
   * without URL decoding; for example, `parameter("q", "a=1&q=x+y")` returns "x+y". A missing name
   * returns "", as does "q=" with an empty value.
   */
  public static String parameter(String param, String paramString) {

    int paramIndex;

    String parameterString;

    StringTokenizer params = new StringTokenizer(new String(paramString), "&");
    while (params.hasMoreTokens()) {
      parameterString = params.nextToken();

      paramIndex = parameterString.startsWith(param + "=") ? 0 : -1;
      if (paramIndex >= 0) {
        parameterString = parameterString.substring(param.length() + 1);
        if (parameterString != null) {
          return parameterString;
        }
      }
    }
    return "";
  }


  /**
   * Fixed tag under which this class writes every log entry.
   */
  public static String loggerName(){
	  return "NRHTTPDeamon";
  }
}
