/*
 * Lists the catalog's database names, each quoted on its own line, between "0 OK" and sendEnd().
 */
package itm.nr.admin;

import java.io.PrintStream;
import java.util.Vector;

class ListCatalogsCommand extends DatabaseCommand
  implements Command {
    public ListCatalogsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        sendStatus("0 OK");
        Vector names = itm.nr.catalog.DatabaseCatalog.
          listNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // Null entries and names that begin with '$' are skipped, so a name such as "$tmp" is
            // not listed.
            if (name != null && !name.startsWith("$"))
                sendLine("\"" + name + "\"");
        }
        sendEnd();
    }
}
