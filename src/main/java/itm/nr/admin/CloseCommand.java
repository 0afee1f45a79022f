package itm.nr.admin;

import java.io.PrintStream;

/**
 * Defines a protocol command which closes and clears the currently open
 * <code>$460</code> object, if there is one.
 */
class CloseCommand extends $144 implements $243 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public CloseCommand(PrintStream out) {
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
    if ($144.$460 != null)
      $144.$460.$558();
    $144.$460 = null;
    $76("0 OK");
  } // method $830

} // class CloseCommand
