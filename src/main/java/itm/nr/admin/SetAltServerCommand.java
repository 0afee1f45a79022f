package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command SETALTSERVER.
 *
 * Set Alternate Server
 *
 * SETALTSERVER(string urlname, string url, int port)
 *      Removes the given alternate server from the servers for the given URL.
 *
 * Errors: 1,28
 */

class SetAltServerCommand extends RecordCommands implements Command {

  /**
   * The tokens are url, then host, then port, matching the documented SETALTSERVER(urlname, url,
   * port) order; a missing token or a non-numeric port both give error 1.
   */
  public SetAltServerCommand(PrintStream p) { super(p, 0); }

  public void execute(NrcpRequest req) {

    super.request = req;
    Vector args = request.getArgs();

    String host;
    int    port;
    String url;

    try {
      url = (String)args.elementAt(0);
      host = (String)args.elementAt(1);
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

    try {
      // The final true removes the mapping; UNSETALTSERVER passes false to add it. Lookup and
      // I/O failures both report error 28.
      AltServerCatalog.setAltServer(url, host, port, true);
    }
    catch (ItemNotFoundException e) {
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
