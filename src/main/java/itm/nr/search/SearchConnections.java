package itm.nr.search;

import itm.nr.util.Statistics;

import java.util.Vector;

/** A common facility to store information and manage the open tasks.
 */

public class SearchConnections
{
/** Any instance must be easily pulled together for smooth cleanup */
	private static Vector connections = new Vector();
   
	public static void register( ServerConnection search )
	{
		connections.addElement( search );
		// The statistic is refreshed on every register and unregister with the current list size.
		Statistics.put( "Number of search connections", String.valueOf( connections.size() ) );
	}

	public static synchronized void unregister( ServerConnection search )
	{
		int i = 0;
		while ( i < connections.size() )
		{
			// Only the first equal entry is removed, so a task registered twice stays listed once.
			if ( connections.elementAt( i ).equals( search ) )
			{
				connections.removeElementAt( i );
				break;
			}
			++i;
		}
		Statistics.put( "Number of search connections", String.valueOf( connections.size() ) );
	}

	public static int count()
	{
		return connections.size();
	}

	public static void stopAll()
	{	// prevent concurrent list iteration and modification
		// The shallow copy lets tasks leave the shared list while stop() runs, without disturbing
		// this loop.
		Vector tasks = (Vector)connections.clone();
		int i = 0;
		while ( i < tasks.size() )
		{
			((ServerConnection)tasks.elementAt( i )).shutdown();
			++i;
		}
	}
};
