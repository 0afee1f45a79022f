package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Class for the set of commands that manage the indexing process.
 */
public class IndexCommands extends $246 implements $94 
{

    // object of the indexer
    protected static InversionThread indexer;

    // the command being sent to the server to retrieve the index status
    private static final String STATUS_COMMAND = "GET_STATUS";

    /**
     * Command words are matched exactly, case included. indexer is static, so UPDATE and the other
     * commands share one thread across connections.
     */
    public IndexCommands(PrintStream out)
    {
        super(out);
        $1336 = new Hashtable();
        $1336.put(STATUS_COMMAND, new $220(out));
        $1336.put("START", new $233(out));
        $1336.put("UPDATE", new UpdateCommand(out));
        $1336.put("STOP", new $59(out));
    }

    /**
     * Sets up the commands for the subclasses.
     */
    public IndexCommands(PrintStream out, int x)
    {
        // Does not build a command table, so subclass instances carry none.
        super(out);
    }

    /**
     * Validates that this is a session connection only for the index status
     * command.  This is necessary to allow the client and server to maintain a
     * separate session for the real-time status updates.
     * 
     * @param msg the client-provided information
     * @return <code>false</code> if the requested command is the status
     *    command; <code>true</code> otherwise
     */
    public boolean $891($165 msg)
    {
        // Only the exact string GET_STATUS returns false.
        if (msg.$548().equals(STATUS_COMMAND))
            return false;
        else
            return true;
    }

}
