/*
 * SearchHandler bound to one client socket: results are passed to sink's respond with the current
 * request's output format, and the socket's remote port serves as connection id and as the tag on
 * log lines.
 */
package itm.nr.search;

import itm.nr.util.Config;
import itm.nr.util.ServerHelper;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class SearchConnection extends SearchHandler
{
    private Socket socket;


    public SearchConnection(Socket socket, SearcherAllocator owner,
			    PrintStream out)
    {
	super(owner, out);
	this.socket = socket;
    }


    public void format(SearchResults result,
				     boolean sendStatus)
	throws IOException
    {
	sink.respond(result, request.getFormat(),
		   sendStatus);
    }


    public void log(String text, int type)
    {
	Log.log("SearchConnection " + socket.getPort(), text, type);
    }


    public void logError(Exception e, String source)
    {
	Log.log("SearchConnection " + socket.getPort(),
		 e, source);
    }


    public int getConnectionId()
    {
	return(socket.getPort());
    }


    public String getServerName()
    {
	// Reports the local host name joined to the configured search port, e.g. "host:8000".
	return(ServerHelper.getHostName() + ":"
		+ Config.getSearchPort());
    }
}
