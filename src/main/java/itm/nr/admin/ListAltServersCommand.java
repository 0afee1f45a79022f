/*
 * Answers LISTALTSERVERS with a status line, then one line per alternate server that
 * AltServerCatalog records for the database named in the first argument, and closes the list with
 * sendEnd.
 */
package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command LISTALTSERVERS.
 *
 * List Alternate Servers
 *
 * LISTALTSERVERS(string urlname)
 *      Returns a list alternate servers for the given database.
 *
 * Errors: 1
 */


class ListAltServersCommand extends RecordCommands implements Command {

  public ListAltServersCommand(PrintStream p) { super(p, 0); }

  public void execute(NrcpRequest req) {

    super.request = req;
    Vector args = request.getArgs();

    String dbName;

    try {
      dbName = (String)args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      sendStatus("1 Syntax Error");
      sendEnd();
      return;
    }

    // OK is sent before the lookup, so an unknown database or an IO failure below produces OK with
    // an empty list rather than an error code.
    sendStatus("0 OK");

    Vector alts;

    try {
      alts = AltServerCatalog.getAltServers(dbName);

      for (int i=0; i < alts.size(); i++) {
        sendLine(((AltServer)alts.elementAt(i)).toString()); 
      }
    }
    catch (ItemNotFoundException e) {
    }
    catch (IOException e) {
    }
    sendEnd();
  }
}
