/*
 * Sends the catalog summary lines for a named database after "0 OK", then calls sendEnd(). The
 * name is swapped for its prefixed form when the catalog has a state for that form. A missing
 * argument gives status 1 followed by sendEnd().
 */
package itm.nr.admin;

import itm.nr.util.ResponseStatus;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ShowCatalogCommand extends DatabaseCommand
  implements Command, ResponseStatus {
    public ShowCatalogCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
        this.request = request;
        Vector args = request.getArgs();
        String name;
        try {
            name = (String)
              args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            sendEnd();
            return;
        }
        // The OK status goes out before the lookup, so an unknown name still gets 0 OK and simply
        // no summary lines, not an error status.
        sendStatus("0 OK");
        // Use the resolved name when it refers to a known catalog
        try {
            String cloneName =
              itm.nr.catalog.DatabaseCatalog.
              prefixed(name);
            itm.nr.catalog.DatabaseCatalog.
              getState(cloneName);
            name = cloneName;
        } catch (Exception e) { }
        try {
            Vector contents =
              itm.nr.catalog.DatabaseCatalog.
              getSummary(name);
            for (int i = 0;
              i < contents.size(); i++)
                sendLine((String)
                  contents.elementAt(i));
        } catch (ItemNotFoundException e) {
            // do nothing!
        } catch (IOException e) {
            // do nothing!
        }
        sendEnd();
    }
}
