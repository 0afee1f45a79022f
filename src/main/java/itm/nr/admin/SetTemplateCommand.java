package itm.nr.admin;

import itm.nr.catalog.$285;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which sets the format template by name.
 * 
 * @see itm.nr.admin.$114
 */
class SetTemplateCommand extends $213 implements $114 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public SetTemplateCommand(PrintStream out) {
    super(out, 0);
  } // constructor

  /**
   * Runs the command with the given request.
   * 
   * @param request
   *          the current client request
   */
  public void $333($165 request) {
    this.$1335 = request;
    Vector parameters = $1335.$547();
    String newTemplate;
    try {
      newTemplate = (String) parameters.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException err) {
      $892("1 Syntax Error");
      return;
    } //-- end try
    String directoryPath = $285.$1053();
    try {
      $751(directoryPath, newTemplate);
    } catch (IOException err) {
      $892("34 Cannot open format template");
      return;
    } //-- end try

    $892("0 OK");
  } // method $333

} // class SetTemplateCommand
