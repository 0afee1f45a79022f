package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which sets one or more fields for search
 * interpretation.
 */
class SetFieldCommand extends $148 implements $243 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public SetFieldCommand(PrintStream out) {
    super(out, 0);
  } // constructor

  /**
   * Runs the command with the given request.
   * 
   * @param request
   *          the current client request
   */
  public void $830($210 request) {
    this.$53 = request;
    Vector parameters = $53.$702();
    try {
      parameters.elementAt(0);
      for (int i = 0; i < parameters.size();) {
        $438(((String) parameters.elementAt(i)).trim());
        i++;
      } //-- end for
    } catch (ArrayIndexOutOfBoundsException err) {
      $76("1 Syntax Error");
      return;
    } catch (IOException err) {
      $76("50 Unable to set field");
      return;
    } //-- end try
    $76("0 OK");
  } // method $830

} // class SetFieldCommand
