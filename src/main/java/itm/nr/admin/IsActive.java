package itm.nr.admin;

import itm.nr.search.SearchState;

import java.io.PrintStream;

//----------------------------------------------------------------------
// Class: IsActive
// Description: Determines if the server is active or not.  An active             
//              server is actively executing a search. 
//----------------------------------------------------------------------

class IsActive extends EnableCommands implements Command {

    //------------------------------------------------------------------
    // Constructor: IsActive
    // Description: Builds the output stream to the client.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public IsActive(PrintStream p)
    {
        super(p, 0);
    }

    //------------------------------------------------------------------
    // Name:        execute
    // Description: Executes the command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public void execute(NrcpRequest r)
    {
        super.request = r;
        // The status is always OK. The answer is one line, T while a search is running and F
        // otherwise, followed by the end marker.
        sendStatus("0 OK");
        if (SearchState.isActive())
            sendLine("T");
        else
            sendLine("F");
        sendEnd();
    }
}
