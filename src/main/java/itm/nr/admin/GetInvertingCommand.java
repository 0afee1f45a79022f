package itm.nr.admin;

import java.io.PrintStream;

/**
 * DATABASE GET_INVERTING: answers OK, then the quoted name of the database being inverted, if
 * there is one.
 */
class GetInvertingCommand extends DatabaseCommand implements Command {

    public GetInvertingCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        String name = itm.nr.catalog.DatabaseCatalog.getIndexingName();
        sendStatus("0 OK");
        if (name.length() > 0)
            sendLine("\"" + name + "\"");
        sendEnd();
    }
}
