package itm.nr.search;

import itm.nr.catalog.$7;
import itm.nr.util.$47;
import itm.nr.util.$62;
import itm.nr.util.$77;
import itm.nr.util.$82;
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
    implements $82, Observer
{
    /**
     * The field is static, so the latest update is shared by every instance. It stays null until
     * the first update arrives.
     */
    private static $38 settings;

    /** constructor */
    public SearchService( int servicePort )
    throws IOException
    {
        String s_catalogName =
            $7.$43();

        $62.$168(
            "Number of search connections", "0" );

        try
        {
            $247.$834();
            $94 transMan = $94.$267();
            // receive settings updates from the transaction manager
            transMan.addObserver( this );
            transMan.$270( s_catalogName );
        }
        catch( ItemNotFoundException e )
        {
            // catalog information unavailable; the service still starts
        }
        catch( IOException e )
        {
        }
        finally
        {
            // Because this is in finally, the listener is still created when the catalog or
            // transaction setup fails.
            new $47(
                servicePort, this, $77.$260 );
        }
    }

    /**
     * Create a new search handler for each connection accepted
     */
    public void accept(
        int         i_port,
        Socket      socket )
    {
        try
        {
            // Each handler receives the settings current at accept time, which may still be null.
            new $118(
                socket, settings,
                $94.$271() );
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
        settings = ( $38 ) arg;
    }

    private static String getName()
    {
        return "SearchService";
    }
}
