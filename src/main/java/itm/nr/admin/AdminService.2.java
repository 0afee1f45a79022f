package itm.nr.admin;

import itm.nr.util.$162;
import itm.nr.util.$221;
import itm.nr.util.$87;
import itm.nr.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Provides the Administration service for the search server.
 */
public class AdminService
    implements $162
{
    private static $87 server;
    private static Hashtable connections;
    private static int activePort;

    /**
     * Create the admin service listening on the given port.
     * @param port port to listen on
     * @exception IOException if the listener cannot be created
     */
    public AdminService (int port)
	throws IOException
    {
	connections = new Hashtable();
	server = new $87 (port, this, $221.$1154);
    }

    /**
     * Handle accepted connection. {@link $87} calls this method
     * upon client connection.
     *
     * @param id identification of connection
     * @param conn newly accepted connection socket
     */
    public void $541 (int id, Socket conn)
    {
	try {
	    connections.put (String.valueOf (conn.getPort()), new $192 (conn));
	} catch (IOException ex) {
	    Log.log (toString(), ex, null);
	    return;
	}
    }

    /**
     * Finalize connection. Removes the connection from the
     * connection table.
     *
     * @param port port of the connection to remove
     */
    public static synchronized void removeConnection (int port)
    {
	connections.remove (String.valueOf (port));
    }

    /**
     * Break the connection whose port is <code>activePort</code>.
     */
    public static synchronized void cleanupActive()
    {
	$192 cc = (($192) connections.get (String.valueOf (activePort)));
	if (cc != null) {
	    Log.log ("AdminService", "Broke connection " + cc, 2);
	    cc.$110();
	} else
	    Log.log ("AdminService", "Connection cleanup failed", 1);
    }


    /**
     * Return true if an admin connection is active other than the
     * one with this port.
     *
     * @param port connection id
     * @return true if an active server other than caller's server
     */
    public static synchronized boolean isOtherActive (int port)
    {
	if ((activePort > 0) && (activePort != port))
	    return true;

	return false;
    }

    /**
     * Determine if this is the active connection id.
     *
     * @param port connection id
     * @return true if this connection is the active one
     */
    public static synchronized boolean isActive (int port)
    {
	if ((activePort > 0) && (activePort == port))
	    return true;
	else
	    return false;
    }

    /**
     * Set the connection id of the active server.
     *
     * @param port connection id to make active
     */
    public static synchronized void setActive (int port)
    {
	activePort = port;
    }

    /**
     * Deactivate caller's connection.
     *
     * @param port connection id that wants to be deativated
     */
    public static synchronized void clearActive (int port)
    {
	if (activePort == port)
	    activePort = 0;
    }

    /**
     * @return admin version string
     */
    public static String version()
    {
	return "1.20";
    }

}
