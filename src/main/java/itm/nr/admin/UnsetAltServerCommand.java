/*
 * Handles UNSETALTSERVER. It reads a url name, host and port, checks that the host and port pair
 * is a known alternate server, then calls AltServerCatalog.setAltServer for that url with the flag
 * false. Every outcome is a single numbered status line with no list body.
 */
package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command UNSETALTSERVER.
 *
 * Unset Alternate Server
 *
 * UNSETALTSERVER(string urlname, string url, int port)
 *      Reverses a previous SETALTSERVER command.
 *
 * Errors: 1,28,29
 */


class UnsetAltServerCommand extends RecordCommands implements Command {

  public UnsetAltServerCommand(PrintStream p) { super(p, 0); }

  public void execute(NrcpRequest req) {

    super.request = req;
    Vector args = request.getArgs();

    String host;
    String url;
    int    port;

    try {
      url = (String)args.elementAt(0);
      host = (String)args.elementAt(1);
      // A non-numeric or out-of-range port raises NumberFormatException, which is reported like a
      // missing argument; for example, "80x" gives 1 Syntax Error.
      port = Integer.parseInt((String)args.elementAt(2));
    }
    catch (ArrayIndexOutOfBoundsException e) {
      sendStatus("1 Syntax Error");
      return;
    }
    catch (NumberFormatException e) {
      sendStatus("1 Syntax Error");
      return;
    }

    AltServer serv = new AltServer();
    serv.host = host;
    serv.port = port;

    // This check looks only at host and port, not the url, so a known server that is not linked to
    // this url still reaches the catalog update below.
    if (!AltServerCatalog.isAltServer(host, port)) {
      sendStatus("29 Unknown alternate server"); 
      return;
    }

    try {
      // false adds the mapping that SETALTSERVER removes with true.
      AltServerCatalog.setAltServer(url, host, port, false);
    }
    catch (ItemNotFoundException e) {
      // Both failure kinds from the catalog update share error 28.
      sendStatus("28 Unable to set alternate server");
      return;
    }
    catch (IOException e) {
      sendStatus("28 Unable to set alternate server");
      return;
    }
    
    sendStatus("0 OK");
  }
}
