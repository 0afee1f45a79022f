package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	LoadMap
// Description:	loads up the indirection map (if any) prior to a search
//----------------------------------------------------------------------

class LoadMap extends FileMapCommand implements Command {

    //------------------------------------------------------------------
    // Constructor: LoadMap
    // Description: Builds an object to load a doc map prior to a search.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public LoadMap(PrintStream p)
    {
        super(p, 0);
    }

    //------------------------------------------------------------------
    // Name:        execute
    // Description: Executes the LOAD_MAP command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public void execute(NrcpRequest r)
    {
	super.request = r;
	Vector v = request.getArgs();
	String whichIndex;

	try
	{
	    // Only the index name is required.
	    whichIndex = (String) v.elementAt(0);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
	    sendStatus("1 Syntax Error");
	    return;
	}

        // An unknown index reports 12, and no map is loaded.
        String indexPath = DatabaseCatalog.getPath(whichIndex);
        if (indexPath == null)
        {
            sendStatus("12 No such NRindex");
            return;
        }

	try
	{
	    // Any read failure reports status 24. No path here sends an end marker.
	    openMap(indexPath);
	}
	catch(IOException e)
	{
	    sendStatus("24 Unable to open map file");
	    return;
	}
	sendStatus("0 OK");
    }
}
