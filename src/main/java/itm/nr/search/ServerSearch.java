package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * List of search terms from a given server,
 * as opposed to the SearchResults object which has a list
 * of URLs
 */
public class ServerSearch
    extends SearchCommand
{
    /** array of terms */
    private Vector terms;

    /** used by nextTerm */
    private int i_term;

    /** constructor */
    public ServerSearch(
        String s_name,
        String s_description )
    {
        super( s_name, s_description );

        terms = new Vector();
    }

    /** constructor */
    public ServerSearch(
        DataInput d_in )
    throws IOException
    {
        super( d_in );

        terms = new Vector();

        String s_line = "";

        // Header section: SERVER lines are parsed until a line starting with TERM or equal to END.
        // If the stream ends here, the object is left with no terms.
        while( !s_line.startsWith( "TERM" ) && !s_line.equals( "END" ) )
        {
            s_line = d_in.readLine();
            if( s_line == null )
                return;

            if( s_line.startsWith( "SERVER" ) )
                parseArgument( s_line );
        }

        // The loop is entered with the line that ended the header loop still in s_line, so the
        // first TERM line is not lost.
        do
        {
            if( s_line.equals( "END" ) )
                return;

            if( s_line.startsWith( "TERM" ) )
                parseTerm( s_line );
        }
        while( ( s_line = d_in.readLine() ) != null );
    }

    /**
     * incorporate a query into the search results.
     * Doesn't care what the query says.
     * @param query  query object that represents the
     * current query in various formats
     * @exception IOException is thrown if a write fails.
     */
    protected void process(
        SearchRequest    query,
        DBSearcher              target )
    throws IOException
    {
        // When isValid() is false, the ID is not set and the target is never called.
        if( !query.isValid() )
            return;

        // use the ID from the query
        setHitCount( query.getMaxResults() );

        target.process( query, this );
    }

    /** Add a term to the list */
    public void addTerm(
        String s_term )
    {
        // Duplicates and nulls are kept as given.
        terms.addElement( s_term );
    }

    /** Return the number of terms */
    public int termCount()
    {
        return terms.size();
    }

    /** Used by nextTerm iterator */
    protected void rewind()
    {
        i_term = 0;
    }

    /** Iterator for next term in the list */
    public String nextTerm()
    {
        // After the last term this returns null rather than throwing. Call rewind before iterating
        // again.
        try
        {
            String s_term = ( String ) terms.elementAt( i_term );
            i_term++;
            return s_term;
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            return null;
        }
    }

    /** Outputs the terms to a stream */
    public void write(
        PrintStream d_out )
    {
        // Writes SERVER and TERM lines in the form the DataInput constructor reads. No END line is
        // written.
        d_out.println( "SERVER " + argument );

        // Rewinding first makes the output start at the first term, whatever state an earlier
        // iteration left behind.
        rewind();
        String s_term;

        for( int i = 0; i < termCount(); i++ )
            if( ( s_term = nextTerm() ) != null )
                d_out.println( "TERM " + s_term );
            else
                break;
    }

    /** Parse the TERM search line */
    private void parseTerm(
        String s_line )
    {
        StringTokenizer st = new StringTokenizer( s_line );
        // Skips the TERM keyword. Only the next whitespace-separated word is kept, so "TERM big
        // cat" stores "big". A line with no term throws NoSuchElementException.
        st.nextToken();
        String s_term = st.nextToken();

        addTerm( s_term );
    }
}
