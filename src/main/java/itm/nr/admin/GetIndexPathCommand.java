package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements the get_index_path command that returns the path of an NRindex.
 * 
 */
class GetIndexPathCommand extends DatabaseCommand implements Command
{
	/**
	 * Standard constructor
	 */
	public GetIndexPathCommand(PrintStream m)
	{
		// The base class receives 0 as its second argument, as every command here does.
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{
		this.request = r;
		Vector rqArgs = request.getArgs();

		String indexName = null;
		String fullIndexPath = null;
		String myIndexName = null;
		try
		{
			indexName = (String) rqArgs.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			sendStatus("1 Syntax Error");
			sendEnd();
			return;
		}
		
		// check for an alias and resolve indexName
		try
		{
			//use the resolve function to get myIndexName and check for an index
			myIndexName = DatabaseCatalog.prefixed(indexName);
			// This call only checks that the resolved name is a real index. If it throws,
			// indexName keeps the name as given, and the path lookup below reports the error.
			DatabaseCatalog.getState(myIndexName);
			indexName = myIndexName;
		}
		catch (Exception e)
		{
			// nothing to worry about
		}
		// obtain the full path and arg handling
		try
		{
			DatabaseCatalog.getState(indexName);
			fullIndexPath = DatabaseCatalog.getPath(indexName);
		}
		catch (ItemNotFoundException e1)// catches ItemNotFoundException
		{
			sendStatus("12 No such NRindex");
			sendEnd();
			return;
		}
		catch (IOException e) // catches IOException
		{
			sendStatus("12 No such NRindex");
			sendEnd();
			return;
		}
		
		sendStatus("0 OK");
		
		// A null path still gets "0 OK", just without the quoted path line.
		if (fullIndexPath != null)
		{
			sendLine("\"" + fullIndexPath + "\"");
		}
		sendEnd();
	}
}
