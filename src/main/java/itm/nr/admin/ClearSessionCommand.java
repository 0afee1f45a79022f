package itm.nr.admin;

import java.io.PrintStream;

/**
 * This command clears the session data.
 * 
 */

class ClearSessionCommand extends IndexCommands implements Command {
    /**
         * Creates a new ClearSessionCommand
         */
    public ClearSessionCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command and returns "0 OK" to the
         * client.
         */
    public void execute(NrcpRequest request) {
        this.request = request;

        // The null check lets the command be repeated. The field ends up null either way and the
        // reply is always "0 OK".
        if (IndexCommands.indexer != null) {
            IndexCommands.indexer.cancel();
        }
        IndexCommands.indexer = null;
        sendStatus("0 OK");
    }

}
