/*
 * Runs a one-thread HTTP listener on the configured port that serves one connection at a time. It
 * reads the request header and hands GET requests whose target starts with "/?" to a shared
 * SearchHandler, along with the client's output stream, then closes the connection. Building an
 * HttpServer sets its priority and starts the thread at once. Any IOException in the accept loop,
 * including failing to open the server socket, ends the process with exit code 1.
 */
package itm.nr.httpd;

import itm.nr.util.Config;
import itm.nr.util.HttpConstants;
import itm.nr.util.Priorities;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class HttpServer extends Thread implements HttpConstants {
	/**
	 * Created lazily on the server thread and shared by every connection, so handleGet depends on
	 * run having set it first.
	 */
	private static SearchHandler servlet = null;
	
	public HttpServer() {
		setPriority( Priorities.PRIORITY_12 );
		start();
	}
	
	public void run() {
		try {
			ServerSocket server = new ServerSocket(Config.getNrServletPortHttp());
			Log.log(serviceName(), "Servlet service starts on port: " + Config.getNrServletPortHttp(), 2 );
			
			if(servlet == null)
				servlet = new SearchHandler();
				
			Socket client = null;
			String request          = null;
			OutputStream out        = null;
			InputStream in          = null;
			System.out.println("Waiting for the client's request !!!");
			while(true) {
				client = server.accept();
				out = client.getOutputStream();
				in  = client.getInputStream();
				
				if((request=this.readLine(in)) != null) {
					// Offset 3 must hold " /?", so only three-letter methods pass: "GET /?q=x
					// HTTP/1.0" matches, while "POST /?q=x" does not and the client gets no reply.
					if(request.startsWith(" /?", 3)) {
						switch( requestType(request) ) {
							case 1: // get
								handleGet( request, out );
								break;
							case 2: // post
							default:
								unsupported( request,out );
								break;
						}
					}
				}
						
					in.close();
					out.close();
					client.close();
					client  = null;
					in      = null;
					out 	= null;
					request = null;
			}
		}
		catch ( SocketException se ) {
			Log.toScreen("Unable to create http service"+" - "+"port "+6018+" may be in use");
			Log.log(serviceName(), se, "Unable to create http service" );
			System.exit(1);
		}
 		catch( IOException ex ) {
			Log.toScreen("Unable to create http service");
			Log.log(serviceName(), ex, "Unable to create http service" );
			System.exit(1);
		}
	}
	
	private static void unsupported( String request,OutputStream oStream ) {
		Console.printError("Unsupported request: " + request);
	}
	
	private static void handleGet(String request,OutputStream oStream) {
		try
		{
			servlet.handleRequest( request, oStream );
		}
		catch(IOException | NullPointerException ioexception) {
			ioexception.printStackTrace();
		}
	}
	
	// reads up to the first blank line; '\r' is dropped, '\n' is kept
	private static String readLine(InputStream is) {
		try {		
			String s;
			int i;
			byte buffer[] = new byte[BUFFER_SIZE];
			boolean afterLineFeed = false;
			int j = 0;
			
			do {
				if (j >= buffer.length)
					return new String(buffer, 0, 0, j);
				i = is.read();
				if(i == -1)
					return null;
					
				switch (i) {
				case 13: // '\r'
					break;
					
				// A "\n" right after another "\n" ends the header, with any "\r" between them
				// skipped. So "GET /?q HTTP/1.0\r\n\r\n" returns the text with one trailing "\n".
				case 10: // '\n'
					if (afterLineFeed)
						return new String(buffer, 0, 0, j);
					afterLineFeed = true;
					buffer[j++] = (byte)i;
					break;
					
				default:
					if (i != 10)
						afterLineFeed = false;
					buffer[j++] = (byte)i;
					break;
				}
			} while (true);
		}
	 	catch ( IOException io ) {
			Console.printError("Receive Error");
		}
		return null;
	}
	
	private static int requestType(String request) {
		// The match is case-insensitive, so "get" and "GET" both give 1; everything else gives 2.
		return (request.regionMatches(true, 0, "get", 0, 3)) ? 1 : 2;
	}
	
	private  String serviceName(){
		return  "NRHTTPServlet";
	}
}
