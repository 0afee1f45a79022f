package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The command for initiating the indexing process.  Starts an indexing thread
 * for the named NRindex unless one is already running.  If the NRindex is the
 * active one, the thread builds into a clone of it.
 */
class UpdateCommand extends IndexCommands implements Command {
  	
    public UpdateCommand(PrintStream out) {
        super(out, 0);
    }

    /**
     * Expects two arguments: the session flag ("T" means session-based) and the index name.
     * Missing either one gives SYNTAX_ERROR.
     */
    public void execute(NrcpRequest request) {
        this.request = request;
        boolean bSession = false;
	Vector args = this.request.getArgs();
	
        String nrindex = null;

        try
        {
            String session = (String)args.elementAt(0);

            if ( session.equals("T") )
            {
                // session-based indexing
                bSession = true;
            }

            nrindex = (String)args.elementAt(1);

        }
        catch (ArrayIndexOutOfBoundsException arre)
            { sendStatus(Responses.SYNTAX_ERROR);  return; }

        try
        {
            // Only checks that the index exists. Its state is not looked at.
            DatabaseCatalog.getState (nrindex );
        }
        catch (ItemNotFoundException infe) { sendStatus(Responses.NO_SUCH_INDEX);   return; }
        catch (IOException ioe)            { sendStatus(Responses.NO_SUCH_INDEX);   return; }

        // protection from multiple index threads
        if (indexer != null)
        {
            // indexer is static in IndexCommands, so this blocks a second build from any
            // connection. A thread that has finished is simply replaced.
            if ( indexer.isAlive() )
                {  sendStatus(Responses.INDEXING_IN_PROGRESS); return; }
        }

        
        indexer = new UpdateInversionThread(nrindex, bSession);

        sendStatus(Responses.OK);
    }

}
