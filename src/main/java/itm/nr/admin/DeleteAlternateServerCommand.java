package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which deletes a server from the list of alternate
 * servers.
 */
class DeleteAlternateServerCommand extends RecordCommands
    implements Command {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public DeleteAlternateServerCommand(PrintStream out) {
    super(out, 0);
  } // constructor

  /**
   * Runs the command with the given request. Expects the parameters hostname
   * and port number.
   * 
   * @param request
   *          the current client request
   */
  public void execute(NrcpRequest request) {
    this.request = request;
    Vector parameters = request.getArgs();
    String hostname;
    int port;
    try {
      hostname = (String) parameters.elementAt(0);
      port = Integer.parseInt((String) parameters.elementAt(1));
    } catch (ArrayIndexOutOfBoundsException err) {
      sendStatus("1 Syntax Error");
      return;
    } catch (NumberFormatException err) {
      sendStatus("1 Syntax Error");
      return;
    } //-- end try
    AltServer serverInfo = new AltServer();
    serverInfo.host = hostname;
    serverInfo.port = port;
    try {
      AltServerCatalog.saveAltServer(serverInfo, true);
    } catch (IOException err) {
      sendStatus("27 Unable to delete alternate server");
      return;
    } //-- end try
    sendStatus("0 OK");
  } // method execute

} // class DeleteAlternateServerCommand
