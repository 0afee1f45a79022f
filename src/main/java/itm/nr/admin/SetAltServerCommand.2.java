package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServers;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command SETALTSERVER.
 *
 * Set Alternate Server
 *
 * SETALTSERVER(string urlname, string url, int port)
 *      Sets the given alternate server as a server for the given URL.
 *
 * Errors: 1,28
 */

class SetAltServerCommand extends ArgServerCommand implements ArgHandler {

  /**
   * The tokens are url, then host, then port, matching the documented SETALTSERVER(urlname, url,
   * port) order; a missing token or a non-numeric port both give error 1.
   */
  public SetAltServerCommand(PrintStream p) { super(p, 0); }

  public void handle(ArgRequest req) {

    super.request = req;
    Vector args = request.getArguments();

    String host;
    int    port;
    String url;

    try {
      url = (String)args.elementAt(0);
      host = (String)args.elementAt(1);
      port = Integer.parseInt((String)args.elementAt(2));
    }
    catch (ArrayIndexOutOfBoundsException e) {
      reply("1 Syntax Error");
      return;
    }
    catch (NumberFormatException e) {
      reply("1 Syntax Error");
      return;
    }

    AlternateServer serv = new AlternateServer();
    serv.host = host;
    serv.port = port;

    try {
      // The final true sets the mapping; UNSETALTSERVER passes false to the same call. Lookup and
      // I/O failures both report error 28.
      AlternateServers.setAlternate(url, host, port, true);
    }
    catch (ItemNotFoundException e) {
      reply("28 Unable to set alternate server");
      return;
    }
    catch (IOException e) {
      reply("28 Unable to set alternate server");
      return;
    }
    
    reply("0 OK");
  }
}
