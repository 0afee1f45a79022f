package itm.nr.search;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Search controller that forwards queries to the search connection
 * and logs under the name CallSearchController.
 */
public class CallSearchController
    extends SearchHandler
{
    /** count of how many times one of these has been instantiated */
    private static int instanceCount;

    /** constructor */
    public CallSearchController(
        SearcherAllocator       parent,
        PrintStream            dprint )
    {
        super( parent, dprint );
        // The count is static, so it is shared by every instance and is never decreased.
        // getConnectionId therefore reports how many have been constructed in total, not how many
        // are still live.
        instanceCount++;
    }

    /**
     *  use common logging package
     */
    public void log( String s,int l )
    {
        Log.log( "CallSearchController",s,l );
    }

    /**
    *  use common logging package
    */
    public void logError( Exception e,String s )
    {
        Log.log( "CallSearchController",e,s );
    }

    /** forward this query */
    public void format(
        SearchResults     query,
        boolean        dup_ok )
    throws IOException
    {
        // request.getFormat() is read again on every call, so each forwarded query carries its current
        // value along with dup_ok.
        super.sink.
            respond(
                query, super.request.getFormat(), dup_ok );
    }

    /** return instance count */
    public int getConnectionId()
    {
        return instanceCount;
    }

    /** return host name */
    public String getServerName()
    {
        // Always the fixed string, whatever host this runs on.
        return "LOCALHOST";
    }
}
