/*
 * Deletes an NRindex named by the first argument, after swapping the name for its prefixed form
 * when the catalog has a state for that form. The catalog state is read first: an index that is
 * indexing or active is refused with status 5 or 14, and otherwise the catalog entry and then the
 * schedule entry are removed. A missing argument gives status 1, and a failed lookup gives status
 * 12. Every reply is a single status line, and no path calls sendEnd().
 */
package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class DeleteIndexCommand extends DatabaseCommand
  implements Command {
    public DeleteIndexCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        Vector args = request.getArgs();
        String name;
        try {
            // An empty args Vector makes elementAt(0) throw, which is turned into status 1.
            name = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            return;
        }
        // Use the resolved name when it refers to a known NRindex
        try {
            String cloneName = itm.nr.catalog.
              DatabaseCatalog.prefixed(name);
            itm.nr.catalog.DatabaseCatalog.
              getState(cloneName);
            name = cloneName;
        } catch (Exception e) { }
        int status;
        try {
            status =
              itm.nr.catalog.DatabaseCatalog.
              getState(name);
            // Status 2 or 4 refuses deletion, and any other status goes ahead. The entry is
            // removed before ScheduleFile.removeIndex gets the same name.
            if (status == itm.nr.catalog.DatabaseCatalog.STATE_INDEXING) {
                sendStatus("5 Indexing in progress");
                return;
            }
            if (status == itm.nr.catalog.DatabaseCatalog.STATE_ACTIVE) {
                sendStatus("14 Cannot delete active NRindex");
                return;
            }
            itm.nr.catalog.DatabaseCatalog.removeDatabase(name);
            ScheduleFile.removeIndex(name);
        } catch (ItemNotFoundException e) {
            sendStatus("12 No such NRindex");
            return;
        } catch (IOException e) {
            sendStatus("12 No such NRindex");
            return;
        }
        sendStatus("0 OK");
    }
}
