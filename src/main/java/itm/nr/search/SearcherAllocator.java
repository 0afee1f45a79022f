package itm.nr.search;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.Config;
import itm.nr.util.Priorities;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;
import itm.nr.util.Statistics;

import java.io.IOException;
import java.util.Vector;

/**
 * The SearcherAllocator starts the required number of DBSearcher threads and
 * stops when it is asked to shut down.  It creates new DBSearchers when the
 * load is high, removes some when the load drops, and assigns a DBSearcher
 * to a Connection upon request.
 *
 * @see DBSearcher
 */
public class SearcherAllocator
  extends Thread
  implements SearchProtocol
{
  /**
   * Holds idle searchers only. Assigned ones leave it and return through giveBack, so the list is
   * served oldest first.
   */
  private Vector searchers = new Vector();   // pool of DBSearchers
  private ObjectQueue requests = new ObjectQueue();              // requests from connections
  private int nextId;
  /**
   * Counts every searcher created, including checked-out ones, unlike searchers.size().
   */
  private int searcherCount;
  private String indexPath;
  private volatile boolean shutdown = false;
  private String dbName;

  /**
   * Create the allocator and its initial DBSearchers for a given database.
   *
   * @param name name of database
   * @throws IOException problem activating database
   */
  public SearcherAllocator(final String name) throws IOException,
						     ItemNotFoundException
  {
    indexPath = DatabaseCatalog.getPath(name)+'/'+"index";
    dbName = name;
    nextId = 0;
    // Ids start at 1. Config.getSearchersMin() must be at least 1, or elementAt(0) below throws.
    for (int i=0; i < Config.getSearchersMin(); ++i)
      searchers.addElement(new DBSearcher(++nextId, indexPath));
    searcherCount = searchers.size();
    Statistics.put("Number of searchers",String.valueOf(searcherCount));
    this.setPriority(Priorities.PRIORITY_8);
    // prime the first searcher with a dummy query
    Log.log(tag(), "Priming dbsearcher", 2);
    DBSearcher testSearcher = (DBSearcher)searchers.elementAt(0);
    SearchResults visitor = new SearchResults("","");
    SearchRequest prime = new SearchRequest("NRSP/1.0 FIND RAW LOCAL QUERY \"bogus\"");
    // Failures of the priming query are ignored. It only warms the first searcher.
    try { visitor.process(prime,testSearcher); } catch (Exception bother){}
    Log.log(tag(), "Priming done", 2);
    // The thread is started last, so run() sees every field set.
    start();      
  }

  /**
   * Get the name of the database that this object is responsible
   * for maintaining.
   *
   * @return database name
   */
  public String serverName()
  {
    return dbName;
  }

  /**
   * Request that the thread be shutdown.
   */
  public synchronized void requestShutdown()
  {
    shutdown = true;
    Log.log(tag(), "Shutdown request", 2);
  }

  /**
   * Thread Function.
   */
  public void run()
  {
    while (true)
    {
      try
      {
	// Polls every 10 ms rather than waiting on the queue.
	sleep(10);
      }
      catch (InterruptedException nevermind) {}
      // With no idle searcher, sessions stay queued until one is given back.
      if (searchers.size()!=0)  
      {
	SearchHandler session = (SearchHandler)requests.take();
	if (session == null)
        {
	  // Shutdown happens only when the queue is empty, so sessions already queued are served
	  // first.
	  if (shutdown)
	  {
	    Log.log(tag(), "Shutting down", 2);
	    searchers = null;
	    searcherCount = 0;
	    Statistics.put("Number of searchers",String.valueOf(searcherCount));
	    return;
	  }
	  continue;
        }
	int averageWait = LoadMonitor.averageWaitMs();
	// The pool grows when the average wait is above getSearchersMaxWaitMs and the maximum has not been
	// reached. The new searcher joins the idle list.
	if (averageWait > Config.getSearchersMaxWaitMs() &&
	    searcherCount < Config.getSearchersMax())
        {
          try
          {
            searchers.addElement(new DBSearcher(++nextId, indexPath));
            ++searcherCount;
            Log.log(tag(), "New DBSearcher("+nextId+") has "+
                   "been created", 2);
            Statistics.put("Number of searchers",String.valueOf(searcherCount));
          }
          catch (IOException ioEx)
          {
            Log.log(tag(),ioEx,"while adding new dbsearcher");
          }
	  catch (ItemNotFoundException nf)
	  {
	    Log.log(tag(),nf,"while adding new dbsearcher");
	  }
        }
        DBSearcher searcher;
	// remove under lock: another request may arrive while the
	// list is very short
        synchronized (searchers)
        {
          // get oldest DBSearcher; assumes it is idle
          searcher = (DBSearcher)searchers.elementAt(0);
          searchers.removeElementAt(0);
        }
        Log.log(tag(), "Assigning dbsearcher "+searcher.getId()+
               " to Connection "+session.getConnectionId(), 2);
        session.assignSearcher(searcher);
	// notify() must be called while holding the session's monitor.
	synchronized(session)
	{
          session.notify();
	}
        // The pool shrinks only under some load below getSearchersMinWaitMs, never below the minimum. An
        // idle searcher is dropped from the head.
        if (averageWait != 0 && averageWait < Config.getSearchersMinWaitMs() &&
	    searchers.size() > Config.getSearchersMin())
        {
          Log.log(tag(),"DBSearcher("+
		 ((DBSearcher)searchers.elementAt(0)).getId() +
		 ") has been deleted", 2);
          searchers.removeElementAt(0);
	  --searcherCount;
	  Statistics.put("Number of searchers",String.valueOf(searcherCount));
	}
      }  
    }
  }

  /**
   * Add a session with its client.
   *
   * @param session session to add
   */ 
  public synchronized boolean request(SearchHandler session)
  {
    // Sessions are rejected once shutdown is requested or no searchers exist.
    if (shutdown || searcherCount == 0)
      return false;
    requests.put(session);
    return true;
  }

  public void release(DBSearcher searcher)
  {
    Vector pool = searchers;
    if (pool != null)
      pool.addElement(searcher);
  }

  private static String tag()
  {
    return "SearcherAllocator";
  }
}

// Local Variables:
// mode: java
// end:
