package itm.nr.search;

import itm.nr.catalog.$7;
import itm.nr.util.$147;
import itm.nr.util.$62;
import itm.nr.util.$77;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.IOException;
import java.util.Vector;

/**********************************************************************
*
*	CLASS: SearcherAllocator
*	
*	DECSRIPTION: Objects of this class allocate instances 
*     of class DBSearcher to serve query requests.
*		
***********************************************************************/
public class SearcherAllocator extends Thread implements $189
{
	private Vector searchers = new Vector();	// DBSearcher pool
	private $31 waiting = new $31();
	private int nextId;
	private int searcherCount;             // for quick access to number of searchers in pool
	private String indexPath;
	private boolean shuttingDown = false; // when set, terminate when no searchers are waiting
	private String serverName;

	/**
	 * The pool starts with $147.$431() searchers, numbered from 1. The thread is started only
	 * after the pool is filled and primed.
	 */
	public SearcherAllocator( String indexDir ) throws IOException,
			ItemNotFoundException
	{
		String n = $7.$19( indexDir );
		indexPath = n + '/' + "index"; 
		serverName = indexDir;

		nextId = 0;
		for( int i = 0; i < $147.$431(); i++ )
			searchers.addElement( new DBSearcher( ++nextId, indexPath ) );
		
		searcherCount = searchers.size();
		
		$62.$168( "Number of searchers", String.valueOf(searcherCount) );

		setPriority( $77.$262 );
		
		// Runs one throwaway FIND on the first searcher before serving requests; any exception
		// from it is ignored.
		Log.log( logName(), "Priming dbsearcher", 2 );
		{
		    DBSearcher dbs = (DBSearcher)searchers.elementAt( 0 );
		    Find f = new Find( "", "" );
		    $83 r
		    	= new $83( "NRSP/1.0 FIND RAW LOCAL QUERY \"bogus\"" );
			try
			{
				f.$346( r, dbs );
			}
			catch (Exception e){}
		}
		Log.log( logName(), "Priming done", 2 );
			
		start();
	} // end( constructor )


	public String serverName()
	{
		return serverName;
	}


	// Cause this allocator thread to go into shutdown mode: Once
	//  all searchers are recalled, then terminate ...
	public synchronized void shutdown()
	{
		shuttingDown = true;
		Log.log( logName(), "Shutdown request", 2 );
	} // end( shutdown )


	public void run()
	{
		DBSearcher dbSearcher;
		SearchHandler handler;
		int usedCnt;
		
		// Hand each waiting handler a searcher from the pool,
		//  growing or shrinking the pool with the load ...
		while( true )
		{
			// Polls every 10 ms; request() only queues the handler and does not wake this thread.
			try { Thread.sleep( 10 ); } catch( InterruptedException exp ) {}

			// An empty pool means every searcher is lent out, so handlers stay queued until
			// release() returns one.
			if( searchers.size() == 0 )
				continue;

			handler = (SearchHandler) waiting.$95();
			if( handler == null ) 
			{
				// Shutdown completes only when the queue is empty, so handlers already queued are
				// still served.
				if( shuttingDown )
				{
					Log.log( logName(), "Shutting down", 2 );
					searchers.removeAllElements();
					searcherCount = 0;
					$62.$168( "Number of searchers", String.valueOf(searcherCount) );
					return;
				}
				continue;
			}

			usedCnt = $74.$184();
			// Grows by one searcher per assignment while the load exceeds $147.$405() and the pool
			// is below $147.$382().
			if( usedCnt > $147.$405()
			  && searcherCount < $147.$382() )
			{
				try 
				{
					DBSearcher dbs;
					dbs = new DBSearcher( ++nextId, indexPath );
					searchers.addElement( dbs );
					searcherCount++;
					Log.log( logName(), 
					  "New DBSearcher(" + nextId + ") has been created", 2 );
					$62.$168( "Number of searchers", 
					  String.valueOf(searcherCount) );
				}
				catch( IOException exp ) 
				{ 
					Log.log( logName(), exp, "while adding new dbsearcher" ); 
				}	
				catch( ItemNotFoundException exp ) 
				{ 
					Log.log( logName(), exp, "while adding new dbsearcher" ); 
				}
			}

			// Held on the vector so that reading and removing the head happen as one step while
			// release() may add from handler threads.
			synchronized( searchers )
			{
				dbSearcher = (DBSearcher) searchers.elementAt(0);
				searchers.removeElementAt(0);
			}

			Log.log( logName(), "Assigning dbsearcher " + dbSearcher.$336()
			  + " to Connection " + handler.getPriority(), 2 );
			handler.assignSearcher( dbSearcher );

			// The handler waits inside a synchronized method, so notify needs the handler's
			// monitor. This blocks until the handler has entered wait().
			synchronized( handler )
			{
				handler.notify();
			}

			// Drops one idle searcher per assignment under light load, only while the pool is
			// above its starting size.
			if( usedCnt != 0 
			  && usedCnt < $147.$399()
			  && searchers.size() > $147.$431() )
			{
				Log.log( logName(), "DBSearcher(" +
				  ((DBSearcher)searchers.elementAt(0)).$336() 
				  + ") has been deleted", 2 );
				searchers.removeElementAt( 0 );
				searcherCount--;
				$62.$168( "Number of searchers", String.valueOf(searcherCount) );
			}
		} // end( for ever ) 
	} // end( run )


	// Queue a handler to be given a DBSearcher.
	//  Returns TRUE if the request was queued; else
	//  returns FALSE.
	public synchronized boolean request( SearchHandler h )
	{
		boolean result = true;
		
		// Fail if the server is going down, or if there are
		//  no active searchers ...
		if( shuttingDown ||
		  searcherCount == 0 ) 
			result = false;

		else
		{
			waiting.$94( h );
		}

		return result;
	} // end( request )


	// Return a DBSearcher instance to the pool ...
	public void release( DBSearcher dStore )
	{
		searchers.addElement( dStore );
	}


	private static String logName()
	{
		return "SearcherAllocator";
	}

 
} // end( SearcherAllocator class )
