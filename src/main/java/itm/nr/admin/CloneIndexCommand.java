package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements the clone_index command that can be used to clone an existing
 * NRindex under a new name. The operation fails if the source index is
 * being indexed or the new name already exists.
 */
class CloneIndexCommand extends DatabaseCommand implements Command
{
	public CloneIndexCommand(PrintStream m) 
	{
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{
		// getting the request, args and declare variables
		this.request = r;
		Vector rqArgs = this.request.getArgs();

		String indexName, explicitIndexName, newIndexName;
		
		// get the index names from the user
		try
		{			
			explicitIndexName = (String) rqArgs.elementAt(0);
			newIndexName = (String) rqArgs.elementAt(1);
		}
		
		catch (ArrayIndexOutOfBoundsException e)
		{
			sendStatus("1 Syntax Error");
			return;
		}
		
		// check for an alias, resolve the explicitIndexName and save to indexName
		
		try
		{
			//use the resolve function to get myIndexName and check for an existing index
			indexName = DatabaseCatalog.prefixed(explicitIndexName);
			DatabaseCatalog.getState(indexName);
			// The resolved name replaces the given one only when that index exists.
			explicitIndexName = indexName;
		}
		catch (Exception e)
		{
			// nothing to worry about
		}
		
		
		// check that the current NRindex exists and is not currently being indexed
		int oldState = -1;
		try
		{
			// Any failure here, for the resolved or the literal name, counts as no such index.
			oldState = DatabaseCatalog.getState(explicitIndexName);
		}
		catch(Exception e1)
		{
			sendStatus("12 No such NRindex");
			return;
		}
		// state 2: the index is being indexed
		if (oldState == DatabaseCatalog.STATE_INDEXING)
		{
			sendStatus("23 Cannot clone a NRindex that is currently being indexed");
			return;
		}
		
		// now check if the new NRindex already exists
		boolean newIndexExists = true;
		try
		{
			// A lookup failure of either kind means the new name is free. Success means it is
			// taken.
			DatabaseCatalog.getState(newIndexName);
		}
		catch (ItemNotFoundException e1)
		{
			newIndexExists = false;
		} 
		catch (IOException e2)
		{
			newIndexExists = false;
		}
			
		if (newIndexExists == true)
		{
			sendStatus("10 NRindex already exists");
			return;
		}

		// now finally create the index and do the error handling
		
		try
		{
			DatabaseCatalog.copyDatabase(explicitIndexName, newIndexName);
		}
		catch (IOException e1)
		{
			try
			{
				// A partial entry is removed so that a retry is not refused by the existence check
				// above.
				DatabaseCatalog.removeDatabase(newIndexName);
				ScheduleFile.removeIndex(newIndexName);
			}
			catch(ItemNotFoundException e2)
			{
				// nothing to clean up
			}
			// ItemNotFoundException during cleanup means nothing was registered. Status 11 is
			// written either way.
			sendStatus("11 Unable to create NRindex");
			return;
		}
		
		sendStatus("0 OK");
	}
}
