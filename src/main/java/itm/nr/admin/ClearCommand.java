package itm.nr.admin;

import itm.nr.catalog.$7;
import itm.nr.search.$94;

import java.io.PrintStream;

/**
 * Defines a protocol command which passes an empty selection to the catalog
 * and, if that succeeds, to the search handler. Errors are ignored.
 * 
 * @see itm.nr.catalog.$7
 */
class ClearCommand extends $116 implements $243 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public ClearCommand(PrintStream out) {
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
    try {
      if ($7.$37(""))
        $94.$267().$270("");
    } catch (Exception err) {
    } //-- end try
    $76("0 OK");
  } // method $830

} // class ClearCommand
