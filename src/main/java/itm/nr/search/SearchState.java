package itm.nr.search;

import itm.nr.catalog.Activatable;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.IOException;
import java.util.Observable;

/**
 * Coordinates the activation process.  Ensures that
 * other threads are started only after a database
 * has been successfully activated.  Observers of this
 * class will receive a SearcherAllocator Object as
 * input when notified.
 *
 * @see SearcherAllocator
 */
public class SearchState
  extends Observable
  implements Activatable
{
  /**
   * Static, so the active flag is shared across the server and isActive() needs no instance.
   */
  private static boolean active;
  private SearcherAllocator allocator;
  private static SearchState instance;

  /**
   * Provide one instance per server.
   *
   * @return the SearchState
   */
  public static SearchState getInstance()
  {
    // Created lazily on first use; every caller after that gets the same instance.
    if (instance == null)
      instance = new SearchState();
    return instance;
  }

  private SearchState()
  {
  }

  /**
   * Activate a database if necessary.
   * Notify observers of change in state.
   *
   * @param name name of database to activate
   * @throws IOException unable to activate
   */
  public synchronized void activate(final String name)
    throws IOException, ItemNotFoundException
  {
    // The database is reactivated only when nothing is active or a different name is active.
    if (!active || !name.equals(DatabaseCatalog.getActiveName()))
      doActivate(name);
    // Observable notifies only after setChanged(), so observers get the allocator on every call,
    // even without a change.
    setChanged();
    // maybe the arg should be a status instead of an allocator?
    notifyObservers(allocator);
  }

  private void doActivate(String name)
    throws IOException
  {
    // active is cleared first, so any failure below leaves the database inactive.
    active = false;
    if (allocator != null) // already inited
      allocator.requestShutdown();
    // An empty name leaves nothing active; the old allocator has already been asked to shut down.
    if (name.equals(""))
    {
      Log.log(tag(), "No active database", 0);
      return;
    }
    Log.log(tag(), "Activating database: " + name, 
			0);
    // An IOException while setting the status is ignored. An unknown name becomes an IOException.
    try {DatabaseCatalog.setState(name,
                                      DatabaseCatalog.STATE_ACTIVE);
    }
    catch (IOException dontcare){}
    catch (ItemNotFoundException inf)
    {
      throw new IOException("Unable to activate database: " + name);
    }
    try
    {
      allocator = new SearcherAllocator(name);
    }
    catch (IOException ioex)
    {
      Log.log(tag(), ioex, 
			  "Unable to create search allocator for database: "
			  + name);
      Log.log(tag(), "No active database", 0);
      // The status is reset before the error is rethrown, and failures of the reset are ignored.
      try {
	DatabaseCatalog.setState
	  (name, DatabaseCatalog.STATE_INACTIVE);
      }
      catch (IOException dontcare){}
      catch (ItemNotFoundException dontcare){}
      throw ioex;
    }
    catch (ItemNotFoundException nf)
    {
      Log.log(tag(), nf, 
      "Unable to create search allocator for database: "+name);
      Log.log(tag(), "No active database", 0);
      try {
	DatabaseCatalog.setState
	  (name, DatabaseCatalog.STATE_INACTIVE);
      }
      catch (IOException dontcare){}
      catch (ItemNotFoundException dontcare){}
      throw new IOException("Unable to create search allocator "+
	"for database (cannot read path in DatabaseCatalog)"+name);
    }
    // Reached only after an allocator was created.
    active = true;      
  }

  /**
   * Find out if the database is active or not.
   *
   * @return active status
   */
  public static boolean isActive()
  {
    return active;
  }

  /**
   * Set or reset the active status of a database.
   *
   * @param value boolean status
   */
  public static synchronized void setActive(final boolean value)
  {
    active = value;
  }

  private static String tag()
  {
    return "SearchState";
  }
}

// Local Variables:
// mode: java
// end:
