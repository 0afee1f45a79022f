package itm.nr.search;

import itm.nr.util.$147;
import itm.nr.util.$98;
import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Tags every log line with the socket's remote port.
 */
public class SearchConnection extends $51
{
    private Socket socket;


    public SearchConnection(Socket socket, $38 owner,
			    PrintStream out)
    {
	super(owner, out);
	this.socket = socket;
    }


    public void $151($195 result,
				     boolean sendStatus)
	throws IOException
    {
	$176.$647(result, $174.$221(),
		   sendStatus);
    }


    public void $140(String text, int type)
    {
	// The remote port lets log lines from concurrent connections be told apart.
	Log.log("SearchConnection " + socket.getPort(), text, type);
    }


    public void $145(Exception e, String source)
    {
	Log.log("SearchConnection " + socket.getPort(),
		 e, source);
    }


    public int $144()
    {
	return(socket.getPort());
    }


    public String $155()
    {
	return($98.$274() + ":"
		+ $147.$432());
    }
}
