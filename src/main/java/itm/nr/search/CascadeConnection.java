package itm.nr.search;

import itm.nr.catalog.AltServer;
import itm.nr.util.TimeoutListener;
import itm.nr.util.TimeoutThread;
import itm.nr.util.SocketThread;
import itm.nr.util.Priorities;
import itm.nr.util.Log;

import java.io.IOException;

/**
	The CascadeConnection class inherits from SocketThread and specializes in performing
	search requests.
 */
public class CascadeConnection extends SocketThread implements TimeoutListener, SearchProtocol {

	private AltServer entry; // Server information
	private boolean timedOut = false; // True if connection timed out
	private SearchCommand search; // Search results
	private String command; // Command to be performed
	private SearchRequest query; // Query to be sent to next server

	/**
	    Create a new CascadeConnection
	    @param entry the server information
	    @param command the command to be performed
	 */
	public CascadeConnection(AltServer entry, String command)
	throws IOException {
		super(
				entry.host,
				entry.port,
				entry.connectTimeout,
				Priorities.PRIORITY_10 );

		this.entry = entry;
		this.command = command;
		// The thread is started last, after every field that run reads has been set.
		setTimeoutSeconds( 0 );
		output.println( command );

		setPriority( Priorities.PRIORITY_10 );
		start( );
	}

	/**
	    Create a new CascadeConnection
	    @param entry the server information
	    @param command the command to be performed
	    @param query the query to be performed on next server
	 */
	public CascadeConnection(AltServer entry, String command,
			SearchRequest query)
	throws IOException {
		super(
				entry.host,
				entry.port,
				entry.connectTimeout,
				Priorities.PRIORITY_10 );

		this.entry = entry;
		setTimeoutSeconds( 0 );
		this.query = query;
		// The command run acts on comes from query.getCommand(), while the command parameter is what
		// gets printed.
		this.command = query.getCommand( );
		output.println( command );

		setPriority( Priorities.PRIORITY_10 );
		start( );
	}

	/** Close the connection, if not done already */
	public void finalize() {
		close( );
	}

	/**
	    Get the search results
	    @return the search results
	 */
	public synchronized SearchCommand getSearch() {
		return search;
	}

	/**
	    Execute the search query
	 */
	public void run() {
		TimeoutThread timer = null;
		// A timer exists only for a positive entry.watchdogTimeout.
		if (entry.watchdogTimeout > 0)
			timer = new TimeoutThread( this, entry.watchdogTimeout, Priorities.PRIORITY_1 );

		SearchCommand search = null;

		// Perform the search
		try {
			// An unrecognised command, or an IOException while reading, leaves search null.
			if (command.equals( "FIND" ))
				search = new SearchResults( input, query );
			else if (command.equals( "FUZZY" ))
				search = new TranslatedSearchResults( input, query );
			else if (command.equals( "COUNT" ))
				search = new CountSearch( input );
			else if (command.equals( "LIST" ))
				search = new ServerSearch( input );
		} catch (IOException e) {
		}

		this.search = search;

		// If not timeout
		if ( ! timedOut ) {
			if (timer != null) {
				timer.stop( );
				timer = null;
			}
			close( );
		}
	}

	/** Signal that a timeout has occurred */
	public void onTimeout() {
		// The flag is set before closing so that run, once it returns, does not close a second
		// time.
		timedOut = true;
		log( "Timeout", 2 );
		close( );
	}

	/** Close the current connection */
	protected synchronized void close() {
		// Skips closing when output is null; finalize, run and onTimeout can all reach this method.
		if ( output == null )
			return;

		super.close( );
		log( "Connection closed", 0 );
	}

	/**
	    Log an event
	    @param msg the message to log
	    @param type the type of message
	 */
	private void log(String msg, int type) {
		Log.log( "CascadeConnection " + socket.getPort( ), msg,
				type );
	}
}
