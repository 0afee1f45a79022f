package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Class for the set of commands that manage the indexing process.
 */
public class IndexCommands extends CommandDispatcher implements Command 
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
        commands = new Hashtable();
        commands.put(STATUS_COMMAND, new ProgressCommand(out));
        commands.put("START", new StartIndexingCommand(out));
        commands.put("UPDATE", new UpdateCommand(out));
        commands.put("STOP", new ClearSessionCommand(out));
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
    public boolean requiresAdmin(NrcpRequest msg)
    {
        // Only the exact string GET_STATUS returns false.
        if (msg.getReceiver().equals(STATUS_COMMAND))
            return false;
        else
            return true;
    }

}
