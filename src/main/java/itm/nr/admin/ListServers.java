package itm.nr.admin;

import itm.nr.catalog.ServerEntry;
import itm.nr.catalog.ServerList;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	ListServers
// Description:	lists alternate servers for an index
//----------------------------------------------------------------------

class ListServers extends ServerCommandBase implements LegacyCommand {

    //------------------------------------------------------------------
    // Constructor: ListServers
    // Description: Builds an object to list servers in the catalog.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public ListServers(PrintStream p)
    {
        super(p, 0);
    }

    //------------------------------------------------------------------
    // Name:        execute
    // Description: Executes the LIST_SERVERS command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public void execute(LegacyRequest r)
    {
	super.request = r;
	Vector v = request.getArguments();
	String whichIndex;

	try
	{
	    // Only the index name is required.
	    whichIndex = (String) v.elementAt(0);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
	    sendStatus("1 Syntax Error");
	    sendEnd();
	    return;
	}
	// OK is sent before the listing, so an unknown index or a read failure gives an empty list,
	// not an error status.
	sendStatus("0 OK");
	try
	{
	    Vector servers = ServerList.listServers(whichIndex);
	    for(int i = 0; i < servers.size(); i++)
	    {
		sendLine(((ServerEntry) servers.elementAt(i)).toString());
	    }
	}
	catch(ItemNotFoundException e) { }
	catch(IOException e) { }
	sendEnd();
    }
}
