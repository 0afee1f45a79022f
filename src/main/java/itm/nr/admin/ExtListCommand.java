package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Sends the extension list of a selected index.
 */
class ExtListCommand extends FileMapCommand implements Command {
    /**
         * Creates a new ExtListCommand
         */
    public ExtListCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        Vector args = this.request.getArgs();
        String indexName = null;
        try {
            indexName = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            sendEnd();
            return;
        }
        // look up the directory of the index
        String dir = DatabaseCatalog.getPath(indexName);
        // A null directory means the index is unknown, which answers "12 No such NRindex".
        if (dir == null) {
            sendStatus("12 No such NRindex");
            sendEnd();
            return;
        }

        // OK is sent before the file is read. A read failure just ends the list early.
        sendStatus("0 OK");
        try {
            listMap(dir + '/' + "Ext.lst");
        } catch (IOException e) {
            // ignored, the list simply ends here
        }
        sendEnd();
    }

}
