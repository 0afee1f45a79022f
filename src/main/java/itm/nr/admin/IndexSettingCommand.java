/*
 * Sets the catalog comment of the NRindex named by the first argument to the second argument. The
 * name is first swapped for its prefixed form when the catalog has a state for that form. Fewer
 * than two arguments give status 1, a failed setComment gives status 12, and success gives 0 OK.
 * No path calls sendEnd().
 */
package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class IndexSettingCommand extends DatabaseCommand
  implements Command {
    public IndexSettingCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        Vector args = request.getArgs();
        String name;
        String setting;
        try {
            name = (String) args.elementAt(0);
            // Both reads sit in one try block, so a request that carries only a name also fails
            // with status 1.
            setting = (String) args.elementAt(1);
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
        try {
            itm.nr.catalog.DatabaseCatalog.
              setComment(name, setting);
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
