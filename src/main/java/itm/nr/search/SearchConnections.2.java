package itm.nr.search;

import itm.nr.util.$62;

import java.util.Vector;

public class SearchConnections {

	/**
	 * Shared by all callers; each Vector method locks the vector, and remove also locks the class.
	 */
	private static Vector connections;

	static {
		connections = new Vector( );
	}

	//**************************************************************************

	/**
	 Add a new connection to the connection list
	 @param conn the connection to add
	 */
	public static void add($118 conn) {
		connections.addElement( conn );
		$62.$168( "Number of search connections",
				String.valueOf( connections.size( ) ) );
	}

	/**
	    Remove a connection from the connection list
	    @param conn the connection to remove
	 */
	public static synchronized void remove($118 conn) {
		for (int i = 0; i < connections.size( ); i++) {
			// Only the first equal entry is removed.
			if (connections.elementAt( i ).equals( conn )) {
				connections.removeElementAt( i );
				break;
			}
		}
		$62.$168( "Number of search connections",
				String.valueOf( connections.size( ) ) );
	}

	/**
	    Get the number of active connections
	    @return the number of active connections
	 */
	public static int count() {
		return connections.size( );
	}

	/**
	    Close all existing connections
	 */
	public static void closeAll() {
		// Iterates over a copy so the walk is not disturbed if the list changes while connections
		// are closed.
		Vector connv = (Vector)connections.clone( );
		for (int i = 0; i < connv.size( ); i++) {
			(($118)connv.elementAt( i )).$298( );
		}
	}
}
