package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.search.SearchState;

import java.io.PrintStream;

/**
 * Resets the search system. It never fails and results "0 OK".
 * 
 */
class ResetSearchCommand extends DatabaseCommand implements Command {
    /**
         * Creates a new ResetSearchCommand
         */
    public ResetSearchCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command.
         */
    public void execute(NrcpRequest request) {
        this.request = request;
        try {
            // The reset runs only when activate returns true. Every exception is swallowed, so the
            // reply is always "0 OK".
            if (DatabaseCatalog.activate("")) {
                SearchState.getInstance().activate("");
            }
        } catch (Exception e) {
        }
        sendStatus("0 OK");
    }

}
