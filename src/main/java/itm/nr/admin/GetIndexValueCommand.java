/*
 * Replies with the catalog comment of the NRindex named by the first argument, quoted on one line
 * after "0 OK", and sends no line when the comment is null. The name is first replaced by its
 * prefixed form when the catalog has a state for that form. A missing argument gives status 1, and
 * a failed getComment gives status 12.
 */
package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class GetIndexValueCommand extends DatabaseCommand
  implements Command {
    public GetIndexValueCommand(PrintStream stream) {
        super(stream, 0);
    }
    /**
     * Every exit, errors included, calls sendEnd() after its status line.
     */
    public void execute(NrcpRequest request) {
		this.request = request;
        Vector args = request.getArgs();
        String name;
        try {
            name = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            sendEnd();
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
        String value;
        try {
            value = itm.nr.catalog.DatabaseCatalog.
              getComment(name);
        } catch (ItemNotFoundException e) {
            sendStatus("12 No such NRindex");
            sendEnd();
            return;
        } catch (IOException e) {
            sendStatus("12 No such NRindex");
            sendEnd();
            return;
        }
        sendStatus("0 OK");
        if (value != null)
            sendLine("\"" + value + "\"");
        sendEnd();
    }
}
