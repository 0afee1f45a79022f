package itm.nr.search;

import itm.nr.catalog.$227;
import itm.nr.util.$104;
import itm.nr.util.$108;
import itm.nr.util.$63;
import itm.nr.util.$77;
import itm.nr.util.Log;

import java.io.IOException;

/**
	The CascadeConnection class inherits from $63 and specializes in performing
	search requests.
 */
public class CascadeConnection extends $63 implements $104, $189 {

	private $227 entry; // Server information
	private boolean timedOut = false; // True if connection timed out
	private $140 search; // Search results
	private String command; // Command to be performed
	private $83 query; // Query to be sent to next server

	/**
	    Create a new CascadeConnection
	    @param entry the server information
	    @param command the command to be performed
	 */
	public CascadeConnection($227 entry, String command)
	throws IOException {
		super(
				entry.$958,
				entry.$959,
				entry.$961,
				$77.$264 );

		this.entry = entry;
		// The thread is started last, after every field that run reads has been set.
		$169( 0 );
		$200.println( command );

		setPriority( $77.$264 );
		start( );
	}

	/**
	    Create a new CascadeConnection
	    @param entry the server information
	    @param command the command to be performed
	    @param query the query to be performed on next server
	 */
	public CascadeConnection($227 entry, String command,
			$83 query)
	throws IOException {
		super(
				entry.$958,
				entry.$959,
				entry.$961,
				$77.$264 );

		this.entry = entry;
		$169( 0 );
		this.query = query;
		// The command run acts on comes from query.$214(), while the command parameter is what
		// gets printed.
		this.command = query.$214( );
		$200.println( command );

		setPriority( $77.$264 );
		start( );
	}

	/** Close the connection, if not done already */
	public void finalize() {
		$170( );
	}

	/**
	    Get the search results
	    @return the search results
	 */
	public synchronized $140 getSearch() {
		return search;
	}

	/**
	    Execute the search query
	 */
	public void run() {
		$108 timer = null;
		// A timer exists only for a positive entry.$962.
		if (entry.$962 > 0)
			timer = new $108( this, entry.$962, $77.$255 );

		$140 search = null;

		// Perform the search
		try {
			// An unrecognised command, or an IOException while reading, leaves search null.
			if (command.equals( "FIND" ))
				search = new $195( $199, query );
			else if (command.equals( "FUZZY" ))
				search = new $198( $199, query );
			else if (command.equals( "COUNT" ))
				search = new CountSearch( $199 );
			else if (command.equals( "LIST" ))
				search = new $194( $199 );
		} catch (IOException e) {
		}

		this.search = search;

		// If not timeout
		if ( ! timedOut ) {
			if (timer != null) {
				timer.stop( );
				timer = null;
			}
			$170( );
		}
	}

	/** Signal that a timeout has occurred */
	public void $283() {
		// The flag is set before closing so that run, once it returns, does not close a second
		// time.
		timedOut = true;
		log( "Timeout", 2 );
		$170( );
	}

	/** Close the current connection */
	protected synchronized void $170() {
		// Skips closing when $200 is null; finalize, run and $283 can all reach this method.
		if ( $200 == null )
			return;

		super.$170( );
		log( "Connection closed", 0 );
	}

	/**
	    Log an event
	    @param msg the message to log
	    @param type the type of message
	 */
	private void log(String msg, int type) {
		Log.log( "CascadeConnection " + $201.getPort( ), msg,
				type );
	}
}
