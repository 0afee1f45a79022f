package itm.nr.admin;

import itm.nr.util.ConnectionHandler;
import itm.nr.util.ConnectionListener;
import itm.nr.util.Log;
import itm.nr.util.Priorities;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * <p>Handles connections from the administrative interface to the NR server.
 * This class opens a port which accepts commands for administration.</p>
 *
 * @see AdminConnection
 */
public class AdminService implements ConnectionHandler {
	/** Records open connections. */
	private static Hashtable connections;
	/** Accepts incoming connections. */
	private static ConnectionListener server;
	/**
	 * The port for the current admin connection, or 0 if there is none.
	 */
	private static int activePort;
	/**
	 * Constructor.  Starts the admin service, which runs the admin
	 * interface.
	 *
	 * @param port the port to listen for incoming 
	 * 	connections on
	 * @throws IOException if TCP-IP services fail.
	 */
	public AdminService(int port)
			throws IOException {
		connections = new Hashtable<String, AdminConnection>();
		server = new ConnectionListener(port, this, Priorities.PRIORITY_4);
	}
	/**
	 * Callback method. Called when a connection is accepted.
	 */
	public void handle(int port, Socket socket) {
		try {
			AdminConnection connection = new AdminConnection(socket);
			connections.put(String.valueOf(socket.getPort()), connection);
		} catch (IOException e) {
			Log.log(this.toString(), e, null);
		}
	}
	/**
	 * Removes a closed connection from the list of active connections.
	 *
	 * @param port the port number on which the connection was opened
	 */
	public static synchronized void removeConnection(int port) {
		connections.remove(String.valueOf(port));
	}
	/**
	 * Disconnects the active Admin client.
	 * @nr.uses AdminConnection
	 */
	public static synchronized void disconnectActive() {
		AdminConnection connection = (AdminConnection) connections.get(
				String.valueOf(activePort));
		if (connection != null) {
			Log.log("AdminService", "Broke connection " + connection, 2);
			connection.onTimeout();
		} else {
			Log.log("AdminService", "Connection cleanup failed", 1);
		}
	}
	/**
	 * Tells whether there is an active administrative client other than
	 * the one with the specified port number.
	 *
	 * @param port the client's port number (the client we are inquiring about)
	 * @return true if there is another client, false if the specified client is
	 * 	the only active admin client
	 */
	public static synchronized boolean isOtherActive(int port) {
		if (activePort > 0 && activePort != port)
			return true;
		return false;
	}
	/**
	 * Tells whether the administrative client is connected on the
	 * specified port.  This operation will return true if the
	 * specified client is active.
	 *
	 * @param port the port to check
	 */
	public static synchronized boolean isActiveOn(int port) {
		if (activePort > 0 && activePort == port)
			return true;
		return false;
	}
	/**
	 * Marks the specified port as the active administrative client.
	 *
	 * @param port the port to mark as the active client
	 */
	public static synchronized void setActive(int port) {
		activePort = port;
	}
	/**
	 * Marks the specified port as the inactive administrative client,
	 * if the client is currently active.
	 *
	 * @param port the port to mark as the active client
	 */
	public static synchronized void clearActive(int port) {
		if (activePort == port)
			activePort = 0;
	}
	/**
	 * Returns the version of the admin service.
	 *
	 * @return the version string
	 */
	public static String version() {
		return "1.20";
	}

}
