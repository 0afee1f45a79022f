/*
 * Accepts search connections on the given port and gives each socket to a new ServerConnection,
 * passing the latest SearcherAllocator received through update. The constructor registers with
 * SearchState before calling activate, so any notification sent during activation reaches update.
 */
package itm.nr.search;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ConnectionListener;
import itm.nr.util.Statistics;
import itm.nr.util.Priorities;
import itm.nr.util.ConnectionHandler;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

/**
 * SearchService manages digital library search server requests.
 */
public class SearchService
    implements ConnectionHandler, Observer
{
    /**
     * Static, so every instance shares it; update replaces it wholesale, and it stays null until
     * the first notification arrives.
     */
    private static SearcherAllocator settings;

    /** constructor */
    public SearchService( int servicePort )
    throws IOException
    {
        String s_catalogName =
            DatabaseCatalog.getActiveName();

        Statistics.put(
            "Number of search connections", "0" );

        try
        {
            DatabaseCatalog.fixDatabases();
            SearchState transMan = SearchState.getInstance();
            // receive settings updates from the transaction manager
            transMan.addObserver( this );
            transMan.activate( s_catalogName );
        }
        catch( ItemNotFoundException e )
        {
            // catalog information unavailable; the service still starts
        }
        catch( IOException e )
        {
            Log.log( getName(), e, "Unable to activate the search database" );
        }
        finally
        {
            // Placed in finally, so the listener starts whether or not activation succeeded.
            new ConnectionListener(
                servicePort, this, Priorities.PRIORITY_6 );
        }
    }

    /**
     * Create a new search handler for each connection accepted
     */
    public void handle(
        int         i_port,
        Socket      socket )
    {
        try
        {
            // SearchState.isActive() is read again for each connection.
            new ServerConnection(
                socket, settings,
                SearchState.isActive() );
        }
        catch( IOException e )
        {
            Log.
                log(
            this.toString(), e, "" );
        }
    }

    public void update( Observable o, Object arg )
    {
        // The cast requires arg to be a SearcherAllocator; any other type throws
        // ClassCastException.
        settings = ( SearcherAllocator ) arg;
    }

    private static String getName()
    {
        return "SearchService";
    }
}
