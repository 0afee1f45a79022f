package itm.nr.search;

import itm.nr.catalog.AltServerCatalog;
import itm.nr.catalog.AltServer;
import itm.nr.util.Config;
import itm.nr.util.ServerHelper;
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
	       SearchStatus, SearchProtocol 
{
	protected SearchRequest request;
	protected SearcherAllocator allocator;
	protected SearchResponder sink;
	protected PrintStream out;
	private   DBSearcher      searcher;
	private   int             waitMillis;


	public SearchHandler( SearcherAllocator a, PrintStream o )
	{
		allocator = a;
		out = o;
		sink = new SearchResponder( this, allocator == null ? null : allocator.serverName() );
	} // end( constructor ) 


	// returns true if we succeeded in sending back results
	public boolean handleRequest( SearchRequest request )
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
		if( Config.isCascade()
		  && request.getScope().equals("CASCADE") )
			cascade();

		writeEnd();

		return true;
	} // end( handle )


	public void assignSearcher( DBSearcher x )
	{
		searcher = x;
		log( "Assigned searcher " + searcher.getId(), 2 );
	}


	public int waitTime()
	{
		return waitMillis;
	}


	private synchronized boolean acquireAndSearch()
	{
        boolean    result = true;
        long       startTime;	
		SearchCommand search = null;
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

		if( request.getCommand().equals("COUNT") )
			search = new CountSearch( "", getServerName() );
		if( request.getCommand().equals("FIND") )
			search = new SearchResults( "", getServerName() );
		if( request.getCommand().equals("FUZZY") )
			search = new TranslatedSearchResults( "", getServerName() );
		if( request.getCommand().equals("LIST") )
			search = new ServerSearch( "", getServerName() );


		if( searcher != null )
		{
			// Issue the search request ...
			log( "Send request to searcher " + searcher.getId(), 2 );

			try 
			{
				search.process( request, searcher );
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
				log( "Unlocking searcher " + searcher.getId(), 2 );
				allocator.release( searcher );
				searcher = null;
			}

			if( request.getCommand().equals("FIND")
			  || request.getCommand().equals("FUZZY") )
			{
				try
				{
					applyLimits( (SearchResults)search );
				} catch( MalformedURLException exp ) 
				{ 
					logError( exp, "" );
				}
			}

			// For raw requests, write the result list to
			// the servlet out ...
			if( request.getFormat().equals("RAW")
			  || request.getScope().equals("CONVERTED_LOCAL") )
			{
				writeStatus( STATUS_OK );
				search.write( out );
			}

			// For formatted requests, format the result pages.
			else
			{
				try
				{
					format( (SearchResults)search, isFirstPgOnly );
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
		AltServer r;
		Vector relay;             // alternate server records
		String query;
		Vector cascades;          // CascadeConnection objects	
		boolean isFirstPage = false;

		
		query = request.getConvertedQuery();
		log( query, 2 );

		// Get the list of alternate servers ...
		try
		{
			relay = AltServerCatalog.getAltServers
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
			r = (AltServer)relay.elementAt(i);
			log( r.toString(), 2 );
			// Only relays with enabled set are contacted.
			if( r.enabled )
			{
				try
				{
					cascades.addElement( new CascadeConnection(r, query, request) );
				}
				catch( IOException exp ) { logError( exp, "Unable to cascade" ); }
			}
		}

		// Use a timed wait loop to wait until the cascade jobs
		//  are ALL finished ...
		
		log( "Waiting for cascaded connections (" + cascades.size()
		  + ") to finish", 2 );
		
		// There is no time limit; the loop ends only when every CascadeConnection thread has finished.
		while( true )
		{
			try { Thread.sleep( 500L ); } catch( InterruptedException exp ) {}

			int k = 0;
			// Stops at the first live thread, so k reaches the size only when all are done.
			while( k < cascades.size() )
			{
				if( ((CascadeConnection)cascades.elementAt( k )).isAlive() )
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
		    SearchCommand item 
		    	= ((CascadeConnection)cascades.elementAt(j)).getSearch();
			// Connections that produced no result are skipped.
			if( item == null )
				continue;

			item.setHitCount( request.getMaxResults() );

			try
			{
				applyLimits( (SearchResults)item );
			} catch( MalformedURLException exp ) 
			{
				logError( exp, "" );
			}

			if( request.getFormat().equals("RAW") )
				item.write( out );
			else
				try
				{
					format( (SearchResults)item, isFirstPage );
				} catch( IOException exp )
				{
					// A formatting failure is logged for this connection, and later
					// connections are still written.
					logError( exp, "Unable to format cascaded results" );
					continue;
				}

		} // end( for each cascaded connection )
	} // end( cascade )


	// Format the contents of a search result for
	//  one or more result pages ...
	public abstract void format( SearchResults search, boolean firstOnly ) 
	  throws IOException;


	// Reduce the size of a result search item
	//  according to configuration limits.
	private void applyLimits( SearchResults search ) 
	  throws MalformedURLException
	{
		// Apply the configured limits ...
		search.updateItems
		  ( Config.getOldUrlPrefix(), Config.getNewUrlPrefix() );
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


	public abstract int    getConnectionId();
	public abstract String getServerName();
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
		out.println( "SERVER " + ServerHelper.getHostName()
		  + ":" + Config.getSearchPort() );
	} // end( writeServer )


	public void writeServerName( String serverName )
	{
		out.println( "SERVER " + serverName );
	} // end( writeServerName )


	public void writeStatus( String status )
	{
		// Each status line is the SearchRequest.getProtocolVersion() value followed by a code and its text.
		out.println( SearchRequest.getProtocolVersion() + " " + status );
	} // end( writeStatus )


	public void writeEnd()
	{
		out.println( "END" );
	} // end( writeEnd )


	public void flush()
	{
		out.flush();
	} // end( flush )


}  // end( SearchHandler class )
