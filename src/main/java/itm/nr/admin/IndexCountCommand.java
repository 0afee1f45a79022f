/*
 * Answers a request with the state number of the NRindex named in its first argument. It prefers
 * the name from DatabaseCatalog.prefixed when that name has a state of its own. Every path sends
 * exactly one status followed by sendEnd.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The command for reporting the build state of an NRindex.
 */
class IndexCountCommand extends DatabaseCommand implements Command
{
    public IndexCountCommand(PrintStream out)
    {
        super(out, 0);
    }

    /**
     * Executes the command.
     *
     * @param msg client-provided information
     */
    public void execute(NrcpRequest msg)
    {
        this.request = msg;
	String name;

        Vector args = request.getArgs();

        try
          {
            // With no argument the reply is SYNTAX_ERROR and the request ends.
            name = (String)args.elementAt(0);
          }
        catch (ArrayIndexOutOfBoundsException arre)
          { sendStatus(Responses.SYNTAX_ERROR);  sendEnd();   return; }

        // prefer the clone of the NRindex if one exists
        try
          {
	    String cloneName = DatabaseCatalog.prefixed (name);
	    // Any exception here leaves the original name in place; only a successful lookup swaps in
	    // the prefixed name.
	    DatabaseCatalog.getState (cloneName);
	    name = cloneName;
	  }
        catch (Exception e) { }

	int state;

        try
          {
	    state = DatabaseCatalog.getState (name);
	  }
        catch (ItemNotFoundException infe)
          { sendStatus(Responses.NO_SUCH_INDEX);  sendEnd();   return; }
        catch (IOException ioe)
          { sendStatus(Responses.NO_SUCH_INDEX);  sendEnd();   return; }

        sendStatus(Responses.OK);
	// The state goes out as decimal text after OK; for example, state 3 gives the line "3".
	sendLine(String.valueOf (state));
        sendEnd();
    }
}
