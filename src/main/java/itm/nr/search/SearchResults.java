package itm.nr.search;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.hummingbird.dp.CgiPagedQueryUrl;
import itm.nr.hummingbird.dp.IndexedPathUrl;
import itm.nr.hummingbird.dp.PagedQueryUrl;
import itm.nr.hummingbird.dp.QueryUrl;
import itm.nr.url.UrlWrapper;
import itm.nr.util.Config;
import itm.nr.util.ResultDocument;
import itm.nr.util.ItemNotFoundException;

import java.io.DataInput;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Search results retrieved from a single server.
 * This class accumulates URLs, and their sizes and titles.
 * It also accumulates the number of hits and the total number of hits.
 */
public class SearchResults
    extends SearchCommand
{
    /** Vector of Search Items in order of descending rank score */
    private Vector items;

    /** the number of hits */
    private int hits;

    /** the accumulated total number of hits */
    private int totalHits;

    /** used by nextItem() iterator */
    private int i_item;

    /** the query to which these results responded. Needed
     * for handling DPs embedded in query */
    protected SearchRequest myQuery;

    /** sentence Parser object constructed when DPs are present in query */
    protected sentenceParser parser;

    /** constructor */
    public SearchResults(
        String s_name,
        String s_description )
    {
        super( s_name, s_description );
        init();
    }

    /** constructor that reads contents from a byte stream */
    public SearchResults(
        DataInput d_in )
    throws IOException
    {
        init();

        // Get query header info
        String s_line = "";

        // Header section: SERVER, FREQ and HITS lines are read until the first URL line or END. A
        // stream that ends here leaves the results empty.
        while( !s_line.startsWith( "URL" ) && !s_line.equals( "END" ) )
        {
            s_line = d_in.readLine();
            if( s_line == null )
                return;

            if( s_line.startsWith( "SERVER" ) )
                parseArgument( s_line );
            else if( s_line.startsWith( "FREQ" ) )
                parseCount( s_line );
            else if( s_line.startsWith( "HITS" ) )
                parseHitsLine( s_line );
        }

        // s_line holds the URL line that ended the header loop, so the first item is added before
        // any CONTENT or TITLE line. Those lines can then attach to items.lastElement().
        do
        {
            if( s_line.equals( "END" ) )
                return;

            if( s_line.startsWith( "URL" ) )
            {
                // A URL line that cannot be parsed stops reading altogether. Items read before it
                // are kept.
                if( !parseUrlLine( s_line ) )
                    return;
            }
            else if( s_line.startsWith( "CONTENT" ) )
                parseContentLine( s_line );
            else if( s_line.startsWith( "TITLE" ) )
                parseTitleLine( s_line );
        }
        while( ( s_line = d_in.readLine() ) != null );
    }

    /** constructor that reads the contents from a byte stream, 
     * and adds the query object that produced the stream. It is required so
     * that Java Viewer DPs in search results can be translated */
    public SearchResults(
        DataInput d_in,
        SearchRequest   query )
    throws IOException
    {
        this( d_in );
        // myQuery is still null while this(d_in) parses. That parsing goes through addItemFromUrl,
        // which does not use the query.
        myQuery = query;
    }

    /** init data */
    private void init()
    {
        items = new Vector();
        parser = null;
    }

    /** incorporate a query into the search results.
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
        if( !query.isValid() )
            return;

        // associate the query with this search results
        myQuery = query;

        // use the ID from the query
        setHitCount( query.getMaxResults() );

        target.process( query, this );
    }

    /** set the query */
    protected void setQuery( SearchRequest query )
    {
        myQuery = query;
    }

    /** Add an entry to the list.
     * Some processing is done on the
     * URLs as they are added to the search results to deal
     * with special formatting requirements or query-specific
     * functionality.<p>
     * <ol>
     * <li>
     * If there is a digital paper at the end of the URI,
     * then the digital paper's formatting option is set.
     * </li>
     * <li>
     * If the option is set, then adjust the URL
     * according to the query.  Add "?term1+...+termN",
     * where term1 .. N are the terms from the query.
     * </li>
     * </ol>
     * @param i_freq is the frequency score (i.e. 1..100) used
     * to rank a hit within the returned list
     * @param a_url is the URL. In some cases the URL may have a
     * query string which is query-specific
     * @param i_size is the length of the document, as retrieved, in bytes
     * @param result contains token/freq pairs that relate the content to the
     *  query
     * @param i_format the digital paper format
     */
    public void addEntry(
        int        i_freq,
        URL           a_url,
        int i_size,
        ResultDocument       result,
        int           i_format )
    throws MalformedURLException
    {

        UrlWrapper itemurl = new UrlWrapper( a_url );

        // The .dp test is on the file part of the URL and ignores case. If the option matches none
        // of the four strings, the plain UrlWrapper is kept.
        if( itemurl.getUrl().getFile().toLowerCase().endsWith( ".dp" ) )
        {
            // digital paper.  Fix up text format option
            if( Config.getPageOnDemand().equals( "None" ) )
                itemurl = new QueryUrl( a_url );
            else if( Config.getPageOnDemand().equals( "CGI" ) )
                itemurl = new IndexedPathUrl(
                    a_url, i_format, Config.getPageOnDemandCgiPath() );
            else if( Config.getPageOnDemand().equals( "Java Viewer & CGI" ) )
                itemurl = new CgiPagedQueryUrl(
                    a_url, i_format, myQuery.getCondition(),
                    Config.getPageOnDemandServletPort(), Config.getPageOnDemandCgiPath() );
            else if( Config.getPageOnDemand().equals( "Java Viewer & Byte Server" ) )
                itemurl = new PagedQueryUrl(
                    a_url, i_format, myQuery.getCondition(),
                    Config.getPageOnDemandServletPort() );
        }

        // fix up the search URLs with the query terms
        if( Config.isHighlight() )
        {
            // From here on, and in the two Java Viewer branches above, myQuery is dereferenced. It
            // must be set through process or setQuery before addEntry is called.
            String s_terms = "";
            StringTokenizer st;

            if( myQuery.getCommand().equals( "FUZZY" ) )
            {
                // preformatted query
                st = new StringTokenizer( myQuery.getExpression(), " \t\n\r~!&|^" );
            }
            else
            {
                // use original query
                int i_or = myQuery.getCondition().indexOf( '!' );

                // When the query holds '!', only the text before it is tokenized, and '!' is left
                // out of the delimiters.
                if( i_or >= 0 )
                {
                    st = new StringTokenizer(
                        myQuery.getCondition().substring( 0,i_or ).trim(),
                        " \t\n\r~&|^" );
                }
                else
                {
                    st = new StringTokenizer(
                        myQuery.getCondition(), " \t\n\r~!&|^" );
                }
            }

            while( st.hasMoreTokens() )
            {
                String s_term = st.nextToken();
                // The first and last character of each token are dropped; for example, a quoted
                // token "cat" becomes cat.
                s_term = s_term.substring( 1, s_term.length() - 1 );

                try
                {
                    // If the catalog lookup fails, the term is used as already trimmed.
                    if( DatabaseCatalog.getFieldStatus( DatabaseCatalog.getActiveName() )
                            && myQuery.getCommand().equals( "FUZZY" ) )
                        s_term = s_term.substring( 1 );
                }
                catch( IOException e )
                {}
                catch( ItemNotFoundException e )
                {}

                s_terms += s_term + '+';
            }
            // Removes the trailing '+'. For example, terms cat and dog give the suffix "?cat+dog".
            if( s_terms.endsWith( "+" ) )
                s_terms = s_terms.substring( 0, s_terms.length() - 1 );

            itemurl = new UrlWrapper(
                a_url.toString()
                + "?" + s_terms );
        }

        SearchHit item = new SearchHit(
            i_freq, itemurl, i_size, result );

        // append to the end of the vector
        items.addElement( item );

        // merge and copyFrom call addCount for every item, whatever hasCount holds.
        if( !hasCount )
            addCount( i_freq );
    }

    /** dynamically update the information about the item */
    public void updateItems(
        String s_url,
        String s_list )
    throws MalformedURLException
    {
        // don't bother updating if the URL is empty
        if( s_url.length() == 0 )
            return;

        // otherwise, update every item in the search results
        rewind();
        for( int i = 0; i < size(); i++ )
        {
            // The iterator is rewound above, so the loop starts at the first item and ends at
            // the first null.
            SearchHit item = nextItem();

            if( item == null )
                return;

            // since the item is a handle, the following one-liner
            // finds and update it
            // problem: url doesn't necessarily match the full url
            // of this result set, so we need to add information
            // about the original search server.
            item.rebase( s_url, s_list );
        }
    }

    /** Add a search item to the list.
     * This function generates a search item from the
     * URL and size indicated.
     * At this point, the content string and title
     * string have to be filled in.
     */
    private void addItemFromUrl(
        int    i_freq,
        URL       a_url,
        int i_size )
    {
        // Unlike addEntry, this neither rewrites the URL nor reads myQuery. The content and title
        // are filled in later by parseContentLine and parseTitleLine.
        UrlWrapper itemurl = new UrlWrapper( a_url );

        SearchHit item = new SearchHit(
            i_freq, itemurl, i_size, new ResultDocument() );

        // append to the end of the vector
        items.addElement( item );

        if( !hasCount )
            addCount( i_freq );
    }

    /**
     * Parses a URL data descriptor line in the searches output file.
     * @param s_line Virtual URL line.
     * @return true if everything is ok and false if invalid header.
     */
    private boolean parseUrlLine(
        String s_line )
    {
        URL a_url;
        int  i_urlFreq;
        int   i_urlSize;

        // Expected form: "URL <freq> <url> <size>". For example, "URL 87 <url> 2048" gives freq 87
        // and size 2048. A missing token, a bad number or a bad URL returns false.
        StringTokenizer st = new StringTokenizer( s_line );
        try
        {
            st.nextToken();
            i_urlFreq = Integer.parseInt( st.nextToken() );
            a_url = new URL( st.nextToken() );
            i_urlSize = Integer.parseInt( st.nextToken() );
        }
        catch( NoSuchElementException nsee )
        {
            return false;
        }
        catch( NumberFormatException nfe )
        {
            return false;
        }
        catch( MalformedURLException mfe )
        {
            return false;
        }

        addItemFromUrl(
            i_urlFreq, a_url, i_urlSize );

        return true;
    }

    /**
     * Parses a HITS data descriptor line in the searches output file.
     * @param s_line Virtual HITS line.
     */
    private void parseHitsLine(
        String s_line )
    {
        StringTokenizer st = new StringTokenizer( s_line );
        st.nextToken();

        // Expected form: "HITS <hits> <total>". A missing or non-numeric field throws an unchecked
        // exception out of the constructor.
        hits = Integer.parseInt( st.nextToken() );
        totalHits = Integer.parseInt( st.nextToken() );
    }

    /**
     * Parses a CONTENT data descriptor line in the searches output file.
     * @param s_line Virtual CONTENT line.
     */
    private void parseContentLine(
        String s_line )
    {
        // Delimiters are returned as tokens, so the keyword and exactly one space are consumed.
        // Switching the delimiters to "\n\r" then returns the rest of the line with its inner
        // spaces. For example, "CONTENT a b c" gives "a b c", and a bare "CONTENT" gives "".
        StringTokenizer d_st = new StringTokenizer(
            s_line, " ", true );

        try
        {
            d_st.nextToken();
            d_st.nextToken();
            (( SearchHit )items.lastElement()).setContents(
                d_st.nextToken( "\n\r" ) );
        }
        catch( NoSuchElementException d_e )
        {
            (( SearchHit )items.lastElement()).setContents( "" );
        }
    }

    /**
     * Parses a TITLE data descriptor line in the searches output file.
     * @param s_line Virtual TITLE line.
     */
    private void parseTitleLine(
        String s_line )
    {
        // Same scheme as parseContentLine: the rest of the line after one space becomes the title
        // of the last item.
        StringTokenizer d_st = new StringTokenizer(
            s_line, " ", true );

        try
        {
            d_st.nextToken();
            d_st.nextToken();

            (( SearchHit )items.lastElement()).setTitle(
                d_st.nextToken( "\n\r" ) );
        }
        catch( NoSuchElementException d_e )
        {
            (( SearchHit )items.lastElement()).setTitle( "" );
        }
    }

    /** add hits from the search, accumulate totals for the search */
    public void addHits( int i_searcHits, int i_searchTotal )
    {
        // hits is kept from the first call that finds it zero, while totals always accumulate. For
        // example, (10,100) and then (5,40) give hits 10 and total 140.
        if( hits == 0 )
            hits = i_searcHits;
        totalHits += i_searchTotal;
    }

    /** return the number of hits */
    public int getHits()
    {
        return hits;
    }

    /** return the total of the hits */
    public int getTotalHits()
    {
        return totalHits;
    }

    /** return the number of SearchItems in the results */
    public int size()
    {
        return items.size();
    }

    /** 
     * Retrieves the next item from the list.
     * "Rewind" must be called before this iterator starts.
     * @return the next item or null, if no more exist
     */
    public SearchHit nextItem()
    {
        try
        {
            // Call rewind before the first call. Past the end this returns null instead of
            // throwing.
            SearchHit itm = ( SearchHit )
                items.elementAt( i_item );
            i_item++;
            return itm;
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            return null;
        }
    }

    /** 
     * Retrieves a single search item from the search results
     * Does not use state of the iterator.
     * @param i index into the list, starts at 1
     * @return the next item or null, if i is out of bounds
     */
    public SearchHit getItem( int i )
    {
        try
        {
            // The index is 1-based, so getItem(1) is the first item, and getItem(0) or anything
            // beyond size() returns null.
            SearchHit itm = ( SearchHit )
                items.elementAt( i - 1 );
            return itm;
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            return null;
        }
    }

    /** Used by nextItem iterator */
    protected void rewind()
    {
        i_item = 0;
    }

    /** 
     * Outputs the search results to a stream.
     */
    public void write(
        PrintStream d_out )
    {
        d_out.println( "SERVER " + argument );
        // FREQ is written only when positive, and HITS only when both counts are positive. A
        // reader then keeps the defaults for the lines left out.
        if( count > 0 )
            d_out.println( "FREQ " + count );

        if( hits > 0 && totalHits > 0 )
            d_out.println( "HITS " + hits + " " + totalHits );

        // write each search item to a set of lines/sequence of lines
        rewind();

        for( int i = 0; i < size(); i++ )
        {
            SearchHit item = nextItem();
            if( item == null )
                break;

            // myQuery must be set here, because its isUserFields() value is passed to every item.
            item.printHit( d_out, myQuery.isUserFields() );
        }
    }

    /** 
     * Outputs the search items to a file, followed by
     * a terminator line.
     */
    public void writeToFile(
        String s_filename )
    throws IOException
    {
        // The file is truncated if it exists. Only the items are written, with no SERVER header,
        // and the last line is "search terminator".
        PrintStream d_out = new PrintStream(
            new FileOutputStream( s_filename ), true );

        // write each search item to a set of lines/sequence of lines
        rewind();

        for( int i = 0; i < size(); i++ )
        {
            SearchHit item = nextItem();
            if( item == null )
                break;

            item.printSummary( d_out );
        }

        d_out.println( "search terminator" );

        d_out.close();
    }

    /** 
     * Merge two search results into one, taking the item with the
     * higher rank from either list first.
     * @param s_search1 search merge results object 1
     * @param s_search2 search merge results object 2
     * @return true if they merged, and false if either one is empty
     */
    public boolean merge(
        SearchResults s_search1,
        SearchResults s_search2 )
    {
        // Both iterators are reset even when this returns false, and a successful merge leaves
        // both at their ends.
        s_search1.rewind();
        s_search2.rewind();

        if( s_search1.size() == 0 || s_search2.size() == 0 )
            return false;
        else
        {
            SearchHit i_search1 = s_search1.nextItem();
            SearchHit i_search2 = s_search2.nextItem();
            int  i_value1 = i_search1.getRank();
            int  i_value2 = i_search2.getRank();

            while( true )
            {
                // Ties go to the first list. For example, ranks [90,50] and [70] are appended as
                // 90, 70, 50. Items are appended to any already held, not put in their place.
                if( i_value1 >= i_value2 )
                {
                    // add Search Item 1 to the list
                    items.addElement( i_search1 );
                    addCount( i_value1 );

                    // advancing to next result in first search
                    i_search1 = s_search1.nextItem();

                    if( i_search1 != null )
                        i_value1 = i_search1.getRank();
                    else
                    {
                        // The second list's pending item has not been added yet, so it must go in
                        // before the rest of that list is drained.
                        items.addElement( i_search2 );
                        addCount( i_value2 );

                        while(( i_search2 = s_search2.nextItem()) != null )
                        {
                            items.addElement( i_search2 );
                            addCount( i_search2.getRank() );
                        }

                        break;
                    }

                    // otherwise advance to whichever of the two
                    // results has the highest rank
                    continue;
                }
                else
                {
                    // add Search Item 2 to the list
                    items.addElement( i_search2 );
                    addCount( i_value2 );

                    // advancing to next result in second search
                    i_search2 = s_search2.nextItem();

                    if( i_search2 != null )
                        i_value2 = i_search2.getRank();
                    else
                    {
                        // The first list's pending item has not been added yet, so it must go in
                        // before the rest of that list is drained.
                        items.addElement( i_search1 );
                        addCount( i_value1 );
                        while(( i_search1 = s_search1.nextItem()) != null )
                        {
                            items.addElement( i_search1 );
                            addCount( i_search1.getRank() );
                        }
                        break;
                    }
                }
            }

            // hits comes from the first list only, while the totals of both lists are summed.
            hits = s_search1.getHits();
            totalHits =
                s_search1.getTotalHits() +
                s_search2.getTotalHits();

            return true;
        }
    }

    /** 
     * Copy the items from the input search list to this one
     * @param s_search search merge results object
     */
    public void copyFrom( SearchResults s_search )
    {
        s_search.rewind();

        SearchHit i_search;

        // copy the search items from the one to this one
        while(( i_search = s_search.nextItem()) != null )
        {
            // Items are appended to any already held, and the item objects are shared with
            // s_search, not duplicated.
            items.addElement( i_search );
            addCount( i_search.getRank() );
        }

        // These replace the current counts rather than adding to them.
        hits = s_search.getHits();
        totalHits = s_search.getTotalHits();

    }

    /** 
     * Helper function to sum sizes of the search results.
     */
    public int sumSizes()
    {
        int sum = 0;
        int i_index = 0;

        // This resets the shared iterator, so an iteration in progress elsewhere restarts.
        rewind();
        for( i_index = 0; i_index < size(); i_index++ )
        {
            SearchHit itm = nextItem();
            if( itm == null )
                break;

            sum += itm.getSize();
        }
        return sum;
    }

    /** 
     * Compare two SearchResults to check for equivalence.
     * The query that produced these is not checked.
     * @param s_s  search results to compare to this one
     * @return true if all fields are the same
     */
    public boolean sameAs(
        SearchResults s_s )
    {
        // The query is not compared. Both iterators are reset by this call.
        if( count != s_s.getCount() )
            return false;
        if( hits != s_s.getHits() )
            return false;
        if( totalHits != s_s.getTotalHits() )
            return false;
        if( !name.equals( s_s.getName() ) )
            return false;
        if( size() != s_s.size() )
            return false;

        rewind();
        s_s.rewind();
        SearchHit item1, item2;

        while(( item1 = nextItem()) != null )
        {
            if(( item2 = s_s.nextItem()) == null )
                return false;
            if( item1.getRank() != item2.getRank() )
                return false;
            if( !item1.getFullUrl().equals( item2.getFullUrl() ) )
                return false;
            if( item1.getSize() != item2.getSize() )
                return false;
            if( !item1.getContents().equals( item2.getContents() ) )
                return false;
            if( !item1.getTitle().equals( item2.getTitle() ) )
                return false;
        }
        if(( item2 = s_s.nextItem()) != null )
            return false;
        return true;
    }

    /** returns the parser associated with the query */
    public sentenceParser getParser()
    {
        return parser;
    }
}
