package itm.nr.search;

import itm.nr.catalog.FormatTemplateCatalog;
import itm.nr.util.Config;
import itm.nr.util.ResponseStatus;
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
    implements ResponseStatus
{
    /** output stream */
    private SearchHandler responder;

    /** name of the catalog for looking in */
    String catalogName;

    /**
     * Constructor
     */
    public SearchResponder(
        SearchHandler responder,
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

        // When there are no results, no file is formatted. The reply carries the Config.getNoResultUrl()
        // location in place of a results page.
        if( search.size() == 0 )
	{
            if( genFile )
	    {
                responder.writeStatus(
                    STATUS_OK );
                responder.writeServer();
                responder.writeFrequency(
                    search.getCount() );
		responder.writeUrl( 0, Config.getNoResultUrl(), 0);
            }
            else 
	    {
                responder.writeServerName(
                    search.getArgument() );
                responder.writeFrequency(
                    search.getCount() );
		responder.writeUrl( 0, Config.getNoResultUrl(), 0);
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
            + IdGenerator.next();

        // For example, a time of 1000 and IdGenerator.next() of "7" give "/1000_7". The formatter writes under
        // Config.getTempHtmlDir(), while the page reported to the requester is Config.getTempHtmlUrl() + "/1000_7_000.htm".
        String sessionFileName =
            Config.getTempHtmlDir() + fileName;

        String itemPkg = "";

        try
        {
            itemPkg = FormatTemplateCatalog.
                getFormat( catalogName, pdName );
            // An empty package name means no prefix is added. Otherwise the name is prefixed with
            // FormatTemplateCatalog.getDirectory() and '/'.
            if( itemPkg.length() > 0 )
                itemPkg = FormatTemplateCatalog.
                    getDirectory()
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
        ResultPageWriter
            formatter =
            new ResultPageWriter(
                search, itemPkg, sessionFileName );

        boolean b_EndOfResults = false;

        try
        {
            b_EndOfResults = formatter.formatPages( true );
        }
        catch( Exception e )
        {
            // The cause is logged through the responder before an IOException with no message is
            // thrown.
            responder.logError( e,
                "Unable to format first page" );
            throw new IOException();
        }

        // location of the first results page
        String firstPage =
            Config.getTempHtmlUrl()
            + fileName
            + "_000.htm";

        // ---------------------------------------------------
        // Now send the first page back
        // ---------------------------------------------------

        if( genFile )
        {
            responder.writeStatus(
                STATUS_OK );
            responder.writeServer();
            responder.writeFrequency(
                search.getCount() );
	    responder.writeUrl( 0, firstPage, 0);
        }
        else
        {
            responder.writeServerName(
                search.getArgument() );
            responder.writeFrequency(
                search.getCount() );
	    responder.writeUrl( 0, firstPage, 0);
        }

        // PageFormatThread is constructed with the formatter only when formatPages(true) returned true, and the new
        // instance is not kept.
        if( b_EndOfResults )
            new PageFormatThread(
                formatter );

    }
}
