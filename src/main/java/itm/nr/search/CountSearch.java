package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;

/**
	The CountSearch class is used for counting results in searches with multiple server
	connections.
 */
public class CountSearch extends SearchCommand {

	/**
	    Create a new CountSearch
	    @param host the server to connect to
	    @param port the port to connect to
	 */
	public CountSearch(String host, String port) {
		super( host, port );
	}

	/**
	    Create a new CountSearch
	    @param str the stream to read server description information from
	 */
	public CountSearch(DataInput str)
	throws IOException {
		super( str );

		String line = "";

		// SERVER lines are handled until the first FREQ line or END. The FREQ line that stops this
		// loop is handled by the first pass of the next loop. End of stream simply ends reading.
		while ( ! line.startsWith( "FREQ" ) && ! line.equals( "END" )) {
			line = str.readLine( );
			if (line == null)
				return;

			if (line.startsWith( "SERVER" ))
				parseArgument( line );
		}

		while ( ! line.equals( "END" )) {
			if (line.startsWith( "FREQ" ))
				parseCount( line );

			line = str.readLine( );
			if (line == null)
				break;
		}
	}

	//**************************************************************************

	/**
	    Invoke the counting search
	    @param conn the query request
	    @param fs receives the connection and this search
	 */
	protected void process(SearchRequest conn, DBSearcher fs)
	throws IOException {

		// When isValid is false, fs is never given this search.
		if ( ! conn.isValid( ))
			return;

		setHitCount( conn.getMaxResults( ) );
		fs.process( conn, this );
	}

	/**
	    Does nothing for counting searches
	 */
	protected void reset() {}

	/**
	    Print the results
	 */
	public void write(PrintStream str) {
		str.println( "SERVER " + argument );
		// The FREQ line is printed only for a positive count.
		if (count > 0)
			str.println( "FREQ " + count );
	}
}
