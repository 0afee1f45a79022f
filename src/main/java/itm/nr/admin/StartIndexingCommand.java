/*
 * Answers startIndexing by checking that the named index exists in DatabaseCatalog. If no indexer
 * is running, it creates a FullInversionThread for that index and stores it in the inherited
 * indexer field.
 */
package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements startIndexing
 */
class StartIndexingCommand extends IndexCommands implements Command {

    public StartIndexingCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        boolean full, reindex;
        String name;
        full = reindex = false;
        Vector arguments = this.request.getArgs();
        try {
            // Arguments are the full flag, a second value that is read but not used, the index
            // name, and an optional reindex flag. Only the exact string "T" sets either flag.
            if (((String)arguments.elementAt(0)).equals("T")) full = true;

            // unused parameter
            String key = (String)arguments.elementAt(1);

            name = (String)arguments.elementAt(2);
            if ((arguments.size() > 3) && ((String)arguments.elementAt(3)).equals("T")) reindex = true;
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        }
        try {
            // getState serves only as an existence check and its result is discarded. A read
            // failure is also reported as no such index.
            DatabaseCatalog.getState(name);
        } catch (ItemNotFoundException e) {
            sendStatus(ResponseCodes.NO_SUCH_INDEX);
            return;
        } catch (IOException e) {
            sendStatus(ResponseCodes.NO_SUCH_INDEX);
            return;
        }
        // Only one indexer runs at a time. A live thread refuses the request, while a finished or
        // absent one is replaced.
        if ((indexer != null) && indexer.isAlive()) {
            sendStatus(ResponseCodes.INDEXING_IN_PROGRESS);
            return;
        }
        indexer = new FullInversionThread(name, full, reindex);
        sendStatus(ResponseCodes.OK);
    }
}
