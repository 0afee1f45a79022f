package itm.nr.search;

import itm.nr.catalog.$128;
import itm.nr.util.$147;
import itm.nr.util.$20;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

/**
 * SearchResponder sends search results back to the requester.<p>
 *
 * The results are formatted into HTML pages and the location of
 * the first page is returned; when further pages remain, a
 * separate handler is started for the formatter.
 */
public class SearchResponder
    implements $20
{
    /** output stream */
    private $51 responder;

    /** name of the catalog for looking in */
    String catalogName;

    /**
     * Constructor
     */
    public SearchResponder(
        $51 responder,
        String              catalogName )
    {
        this.responder = responder;
        this.catalogName = catalogName;
    }

    /**
     * Formats the search results and sends back the first page.
     */
    public void respond(
        SearchResults search, 
        String        pdName, 
        boolean       genFile)
        throws IOException
    {
        // status = 0 means good.  
        int status = 0;  

        // When there are no results, no file is formatted. The reply carries the $147.$421()
        // location in place of a results page.
        if( search.size() == 0 )
	{
            if( genFile )
	    {
                responder.$149(
                    "0 OK" );
                responder.$148();
                responder.$153(
                    search.$353() );
		responder.$157( 0, $147.$421(), 0);
            }
            else 
	    {
                responder.$146(
                    search.$344() );
                responder.$153(
                    search.$353() );
		responder.$157( 0, $147.$421(), 0);
            }

            return;
        }


        // -------------------------------------------
        // Determine names of temporary output files
        // -------------------------------------------
        String fileName =
            "/"
            + Long.toString( System.currentTimeMillis() )
            + "_"
            + $129.$328();

        // For example, a time of 1000 and $328() of "7" give "/1000_7". The formatter writes under
        // $422(), while the page reported to the requester is $428() + "/1000_7_000.htm".
        String sessionFileName =
            $147.$422() + fileName;

        String itemPkg = "";

        try
        {
            itemPkg = $128.
                $325( catalogName, pdName );
            // An empty package name means no prefix is added. Otherwise the name is prefixed with
            // $327() and '/'.
            if( itemPkg.length() > 0 )
                itemPkg = $128.
                    $327()
                    + '/'
                    + itemPkg;
        }
        catch( ItemNotFoundException catExc )
        {
            // The catalog failure is rethrown with its message as an IOException, which is the
            // only checked exception this method declares.
            throw new IOException(
                catExc.getMessage() );
        }

        // write the result to SearchFile
        // formatted in an HTML view.
        $251
            formatter =
            new $251(
                search, itemPkg, sessionFileName );

        boolean b_EndOfResults = false;

        try
        {
            b_EndOfResults = formatter.$842( true );
        }
        catch( Exception e )
        {
            // The cause is logged through the responder before an IOException with no message is
            // thrown.
            responder.$145( e,
                "Unable to format first page" );
            throw new IOException();
        }

        // location of the first results page
        String firstPage =
            $147.$428()
            + fileName
            + "_000.htm";

        // ---------------------------------------------------
        // Now send the first page back
        // ---------------------------------------------------

        if( genFile )
        {
            responder.$149(
                "0 OK" );
            responder.$148();
            responder.$153(
                search.$353() );
	    responder.$157( 0, firstPage, 0);
        }
        else
        {
            responder.$146(
                search.$344() );
            responder.$153(
                search.$353() );
	    responder.$157( 0, firstPage, 0);
        }

        // $133 is constructed with the formatter only when $842(true) returned true, and the new
        // instance is not kept.
        if( b_EndOfResults )
            new $133(
                formatter );

    }
}
