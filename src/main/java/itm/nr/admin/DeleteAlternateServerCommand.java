package itm.nr.admin;

import itm.nr.catalog.$275;
import itm.nr.catalog.$338;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which deletes a server from the list of alternate
 * servers.
 */
class DeleteAlternateServerCommand extends $194
    implements $114 {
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
  public void $333($165 request) {
    this.$1335 = request;
    Vector parameters = $1335.$547();
    String hostname;
    int port;
    try {
      hostname = (String) parameters.elementAt(0);
      port = Integer.parseInt((String) parameters.elementAt(1));
    } catch (ArrayIndexOutOfBoundsException err) {
      $892("1 Syntax Error");
      return;
    } catch (NumberFormatException err) {
      $892("1 Syntax Error");
      return;
    } //-- end try
    $275 serverInfo = new $275();
    serverInfo.$1443 = hostname;
    serverInfo.$1444 = port;
    try {
      $338.$1220(serverInfo, true);
    } catch (IOException err) {
      $892("27 Unable to delete alternate server");
      return;
    } //-- end try
    $892("0 OK");
  } // method $333

} // class DeleteAlternateServerCommand
