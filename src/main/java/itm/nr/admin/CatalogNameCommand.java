/*
 * Answers with status "0 OK", then the active catalog name in double quotes unless that name is
 * empty, and finally calls sendEnd().
 */
package itm.nr.admin;

import java.io.PrintStream;

class CatalogNameCommand extends DatabaseCommand
  implements Command {
    public CatalogNameCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        String name = itm.nr.catalog.DatabaseCatalog.
          getActiveName();
        sendStatus("0 OK");
        if (name.length() > 0)
            sendLine("\"" + name + "\"");
        sendEnd();
    }
}
