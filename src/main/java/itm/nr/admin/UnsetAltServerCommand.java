package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServers;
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


class UnsetAltServerCommand extends ArgServerCommand implements ArgHandler {

  public UnsetAltServerCommand(PrintStream p) { super(p, 0); }

  public void handle(ArgRequest req) {

    super.request = req;
    Vector args = request.getArguments();

    String host;
    String url;
    int    port;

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

    // Only a host and port pair already known as an alternate can be unset; otherwise error 29 is
    // returned before any change is made.
    if (!AlternateServers.isKnown(host, port)) {
      reply("29 Unknown alternate server"); 
      return;
    }

    try {
      // false clears the mapping that SETALTSERVER set with true.
      AlternateServers.setAlternate(url, host, port, false);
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
