package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;

/**
 * A separate class has been instituted to enable the digital
 * library search request handler to know that the contents
 * of this class do not match the query.
 */
public class TranslatedSearchResults
    extends SearchResults
{
    private String s_translatedQuery;

    private String s_queryText;
    /** constructor */
    public TranslatedSearchResults(
        String s_name,
        String s_description )
    {
        super( s_name, s_description );
    }

    /** constructor */
    public TranslatedSearchResults(
        DataInput d_in )
    throws IOException
    {
        super( d_in );
    }

    /** constructor */
    public TranslatedSearchResults(
        DataInput d_in,
        SearchRequest   query )
    throws IOException
    {
        super( d_in, query );
    }

    /** incorporate a query into the search results */
    protected void process(
        SearchRequest    query,
        DBSearcher              target )
    throws IOException
    {
        if( !query.isValid() )
            return;

        myQuery = query;
        // use the ID from the query
        setHitCount( query.getMaxResults() );
        // The query text must be at least two characters long, because its first and last
        // characters are removed.
        s_queryText = query.getCondition();
        // strip the quotes
        s_queryText = s_queryText.substring( 1, s_queryText.length() - 1 );

        // The parser is kept in the field so that getParser returns the one used for this query.
        parser = new sentenceParser( s_queryText );
        s_translatedQuery = parser.translateQuery();

        // The translated text is set on the query before the target receives it, so the target
        // works from the translated form.
        query.setExpression( s_translatedQuery );
        target.process( query, this );
    }
}
