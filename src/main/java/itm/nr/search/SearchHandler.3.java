package itm.nr.search;

import itm.nr.catalog.$135;
import itm.nr.catalog.Relay;
import itm.nr.util.$147;
import itm.nr.util.$98;
import itm.nr.util.ItemNotFoundException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Vector;

/**********************************************************************
*
*	CLASS: SearchHandler
*	
*	DECSRIPTION: Objects of this class represent the common code for
*	  handling search requests
*
***********************************************************************/
public abstract class SearchHandler implements 
	       SearchStatus, $189 
{
	protected $83      request;
	protected SearcherAllocator allocator;
	protected $200       sink;
	protected PrintStream out;
	private   DBSearcher      searcher;
	private   int             waitMillis;


	public SearchHandler( SearcherAllocator a, PrintStream o )
	{
		allocator = a;
		out = o;
		sink = new $200( this, allocator.serverName() );
	} // end( constructor ) 


	// returns true if we succeeded in sending back results
	public boolean handle( $83 request )
	{
		this.request = request;

		// Try to handle the search request ...
		if( ! acquireAndSearch() )
		{
			writeStatus( SERVICE_UNAVAILABLE );
			writeServer();
			writeEnd();
			return false;
		}

		// Check for cascaded search ...
		if( $147.$375()
		  && request.$217().equals("CASCADE") )
			cascade();

		writeEnd();

		return true;
	} // end( handle )


	public void assignSearcher( DBSearcher x )
	{
		searcher = x;
		log( "Assigned searcher " + searcher.$336(), 2 );
	}


	public int waitTime()
	{
		return waitMillis;
	}


	private synchronized boolean acquireAndSearch()
	{
        boolean    result = true;
        long       startTime;	
		$140 search = null;
        boolean isFirstPgOnly = true;

		log( "Waiting for searcher", 2 );
		startTime = System.currentTimeMillis();
		// This method holds the handler's own monitor from here until wait(), so the allocator
		// cannot notify before the wait begins.
		if( ! allocator.request( this ) )
		{
			log( "Unable to lock searcher; SearchAllocator must be finishing up", 2 );			
			return false;
		}
		
		try { wait(); } catch( InterruptedException exp ) { }
		
		// Includes the time spent in the allocator queue.
		waitMillis = (int) (System.currentTimeMillis() - startTime);

		if( request.$214().equals("COUNT") )
			search = new $253( "", getQuery() );
		if( request.$214().equals("FIND") )
			search = new Find( "", getQuery() );
		if( request.$214().equals("FUZZY") )
			search = new $198( "", getQuery() );
		if( request.$214().equals("LIST") )
			search = new $194( "", getQuery() );


		if( searcher != null )
		{
			// Issue the search request ...
			log( "Send request to searcher " + searcher.$336(), 2 );

			try 
			{
				search.$346( request, searcher );
			} 
			catch( Exception exp ) 
			{ 
			    // Returns true so that handle() writes only END after this SEARCH_ERROR status,
			    // not SERVICE_UNAVAILABLE as well.
			    result = true;
				logError( exp, "" );
				writeStatus( SEARCH_ERROR );
				writeServer();
				return result;
			}
			finally
			{
				// The searcher goes back to the pool whether the search succeeded or threw, before
				// limits and output are applied.
				log( "Unlocking searcher " + searcher.$336(), 2 );
				allocator.release( searcher );
				searcher = null;
			}

			if( request.$214().equals("FIND")
			  || request.$214().equals("FUZZY") )
			{
				try
				{
					applyLimits( (Find)search );
				} catch( MalformedURLException exp ) 
				{ 
					logError( exp, "" );
				}
			}

			// For raw requests, write the result list to
			// the servlet out ...
			if( request.$221().equals("RAW")
			  || request.$217().equals("CONVERTED_LOCAL") )
			{
				writeStatus( "0 OK" );
				search.$347( out );
			}

			// For formatted requests, format the result pages.
			else
			{
				try
				{
					format( (Find)search, isFirstPgOnly );
					result = true;
				} 
				catch( IOException exp )
				{
					writeStatus( FORMAT_ERROR );
					writeServer();
					result = true;
				}
			} // end( if formatted search )
		} // end( if searcher is available )
		else
		{
			// Returning false makes handle() report SERVICE_UNAVAILABLE.
			log( "null searcher", 1 );
			result = false;
		}

		return result;
	} // end( acquireAndSearch )


	private void cascade()
	{
		Relay r;
		Vector relay;             // alternate server records
		String query;
		Vector cascades;          // DBCounter objects	
		boolean isFirstPage = false;

		
		query = request.$229();
		log( query, 2 );

		// Get the list of alternate servers ...
		try
		{
			relay = $135.$341
			  ( allocator.serverName() );
		}
		catch( ItemNotFoundException exp ) 
		{ 
			logError( exp, "Unable to get alt server list" );
			return;
		}
		catch( FileNotFoundException exp ) 
		{ 
			// A missing alternate server file just means there is no cascade, and it is not
			// logged.
			return;
		}
		catch( IOException exp ) 
		{ 
			logError( exp, "Unable to get alt server list" );
			return;
		}

		if( relay.size() == 0 )
			return;

		// Issue connections to each cascaded site ...
		cascades = new Vector();
		for( int i = 0; i < relay.size(); i++ )
		{
			r = (Relay)relay.elementAt(i);
			log( r.toString(), 2 );
			// Only relays with $963 set are contacted.
			if( r.$963 )
			{
				try
				{
					cascades.addElement( new DBCounter(r, query, request) );
				}
				catch( IOException exp ) { logError( exp, "Unable to cascade" ); }
			}
		}

		// Use a timed wait loop to wait until the cascade jobs
		//  are ALL finished ...
		
		log( "Waiting for cascaded connections (" + cascades.size()
		  + ") to finish", 2 );
		
		// There is no time limit; the loop ends only when every DBCounter thread has finished.
		while( true )
		{
			try { Thread.sleep( 500L ); } catch( InterruptedException exp ) {}

			int k = 0;
			// Stops at the first live thread, so k reaches the size only when all are done.
			while( k < cascades.size() )
			{
				if( ((DBCounter)cascades.elementAt( k )).isAlive() )
					break;
				else
					k++;
			}	
			if( k >= cascades.size() )
				break;
		}
		
		log( "Cascaded connections finished", 2 );
		
	
		// Extract the results from each cascaded connection ...
		for( int j = 0; j < cascades.size(); j++ )
		{
			// Get the results from this thread ...
		    $140 item 
		    	= ((DBCounter)cascades.elementAt(j)).$869();
			// Connections that produced no result are skipped.
			if( item == null )
				continue;

			item.$350( request.$211() );

			try
			{
				applyLimits( (Find)item );
			} catch( MalformedURLException exp ) 
			{
				logError( exp, "" );
			}

			if( request.$221().equals("RAW") )
				item.$347( out );
			else
				try
				{
					format( (Find)item, isFirstPage );
				} catch( IOException exp )
				{
					// A formatting failure ends the cascade, and later connections are not
					// written.
					return;
				}

		} // end( for each cascaded connection )
	} // end( cascade )


	// Format the contents of a search result for
	//  one or more result pages ...
	public abstract void format( Find search, boolean firstOnly ) 
	  throws IOException;


	// Reduce the size of a result search item
	//  according to configuration limits.
	private void applyLimits( Find search ) 
	  throws MalformedURLException
	{
		// Apply the configured limits ...
		search.$624
		  ( $147.$404(), $147.$418() );
	} // end( applyLimits )


	// Release the searcher if one is still held ...
	public void cleanUp()
	{
		// Releases a searcher still held, e.g. when the handler ends before acquireAndSearch
		// reached its finally block.
		if( searcher != null )
		{
			log( "Unlocking searcher in cleanUp", 2 );
			allocator.release( searcher );
			searcher = null;
		}
	} // end( cleanUp )


	public abstract int    getPriority();
	public abstract String getQuery();
	public abstract void   log( String message, int kind );
	public abstract void   logError( Exception cause, String message );


	public void writeFrequency( int count )
	{
		out.println( "FREQ " + count );
	} // end( writeFrequency )


	public void writeUrl( int freq, String location, int size )
	{
		out.println( "URL " + freq + " " + location + " " + size );
	} // end( writeUrl )


	public void writeLine( String s )
	{
		out.println( s );
	} // end( writeLine )


	public void writeServer()
	{
		out.println( "SERVER " + $98.$274()
		  + ":" + $147.$432() );
	} // end( writeServer )


	public void writeServerName( String serverName )
	{
		out.println( "SERVER " + serverName );
	} // end( writeServerName )


	public void writeStatus( String status )
	{
		// Each status line is the $83.$228() value followed by a code and its text.
		out.println( $83.$228() + " " + status );
	} // end( writeStatus )


	public void writeEnd()
	{
		out.println( "END" );
	} // end( writeEnd )


}  // end( SearchHandler class )
