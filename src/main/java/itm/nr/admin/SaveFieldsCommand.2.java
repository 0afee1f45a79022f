package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which saves the fields for search interpretation
 * to disk.
 */
class SaveFieldsCommand extends $148 implements $243 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public SaveFieldsCommand(PrintStream out) {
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
    boolean global = false;
    try {
      if (((String) parameters.elementAt(0)).equals("T"))
        global = true;
    } catch (ArrayIndexOutOfBoundsException err) {
      $76("1 Syntax Error");
      return;
    } //-- end try
    try {
      $437(global);
    } catch (IOException err) {
      $76("51 Unable to save fields");
      return;
    } //-- end try
    $76("0 OK");
  } // method $830

} // class SaveFieldsCommand
