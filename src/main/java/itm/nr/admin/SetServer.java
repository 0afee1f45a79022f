package itm.nr.admin;

import itm.nr.catalog.ServerEntry;
import itm.nr.catalog.ServerList;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	SetServer
// Description:	diverts searches to an alternate server
//----------------------------------------------------------------------

class SetServer extends ServerCommandBase implements LegacyCommand {

    //------------------------------------------------------------------
    // Constructor: SetServer
    // Description: Builds an object to divert searches to an alternate server.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public SetServer(PrintStream p)
    {
        super(p, 0);
    }

    //------------------------------------------------------------------
    // Name:	   execute
    // Description: Executes the SET_SERVER command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing
    //------------------------------------------------------------------

    public void execute(LegacyRequest r)
    {
	super.request = r;
	Vector v = request.getArguments();
	String whichIndex, whichHost;
	int whichPort;

	try
	{
	    whichIndex = (String) v.elementAt(0);
	    whichHost = (String) v.elementAt(1);
	    // The port must parse as an int. A missing argument and a non-numeric port both give a
	    // syntax error.
	    whichPort = Integer.parseInt((String) v.elementAt(2));
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
	    sendStatus("1 Syntax Error");
	    return;
	}
	catch(NumberFormatException e)
	{
	    sendStatus("1 Syntax Error");
	    return;
	}
	ServerEntry newServer = new ServerEntry();
	newServer.host = whichHost;
	newServer.port = whichPort;

	// Only a known host and port pair is accepted, and this is checked before the index is
	// touched.
	if(!ServerList.isKnownServer(whichHost, whichPort))
	{
	    sendStatus("29 Unknown alternate server");
	    return;
	}
	try
	{
	    // Any catalog failure, including an unknown index, reports status 28.
	    ServerList.setServer(whichIndex, whichHost, whichPort, false);
	}
	catch(ItemNotFoundException e)
	{
	    sendStatus("28 Unable to set alternate server");
	    return;
	}
	catch(IOException e)
	{
	    sendStatus("28 Unable to set alternate server");
	    return;
	}
	sendStatus("0 OK");
    }
}
