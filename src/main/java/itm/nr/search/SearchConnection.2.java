/*
 * Represents one search client on its socket: results go out through the inherited responder using
 * the context's session options, and every log line is tagged with the socket's remote port.
 */
package itm.nr.search;

import itm.nr.util.Log;
import itm.nr.util.Network;
import itm.nr.util.Preferences;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

// SearchConnection; handles a single search client connection;

public class SearchConnection extends ConnectionHandler
{
    private Socket socket;

    public SearchConnection (Socket socket, ClientContext context, PrintStream output)
      {
        super (context, output);
        this.socket = socket;
      }

    public void sendResults (SearchResult results, boolean flush)
	throws IOException
      {
	super.responder.writeResults (results, super.context.getSessionOptions(), flush);
      }

    public void log (String event, int level)
      {
        Log.log ("SearchConnection " + socket.getPort (), event, level);
      }

    public void logError (Exception e, String explanation)
      {
        Log.log ("SearchConnection " + socket.getPort (), e, explanation);
      }

    public int getPort ()
      {
        return socket.getPort ();
      }
    
    /**
     * Describes the local server by its host address and configured port, not the client's.
     */
    public String getDescription ()
      {
        return Network.getHostAddress () + ":" + Preferences.getPort ();
      }
}
