package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements the rename_index command that renames an existing index.
 */
class RenameIndexCommand extends DatabaseCommand implements Command
{
	public RenameIndexCommand(PrintStream m) 
	{
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{
		// getting the request, args and declare args
		this.request = r;
		Vector rqArgs = this.request.getArgs();

		String explicitIndexName, newIndexName, indexName;
		
		// get the old and new nrindex names from the user
		try
		{
			explicitIndexName = (String) rqArgs.elementAt(0);
			newIndexName = (String) rqArgs.elementAt(1);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			sendStatus("1 Syntax Error");
			// Only the status line is written on a syntax error.
			return;
		}
		
		
		// check for an alias, resolve the explicitIndexName and save to indexName
		
		try
		{
			//use the resolve function to get myIndexName and check for an existing index
			indexName = DatabaseCatalog.prefixed(explicitIndexName);
			// This only checks that the resolved name exists. On failure the name is used as
			// given, and renameIndex reports the error.
			DatabaseCatalog.getState(indexName);
			explicitIndexName = indexName;
		}
		catch (Exception e)
		{
			// nothing to worry about
		}

		// rename the index and error handler
		try
		{
			// The new name is passed exactly as given, without alias resolution.
			DatabaseCatalog.renameDatabase(explicitIndexName, newIndexName);
		}
		
		// both ItemNotFoundException and IOException report a missing index
		catch(ItemNotFoundException e1)
		{
			// A missing index and an IO failure produce the same status code.
			sendStatus("12 No such NRindex");
			return;
		}
		catch (IOException e2)
		{
			sendStatus("12 No such NRindex");	
			return;
		}
		
		
		sendStatus("0 OK");
	}
}
