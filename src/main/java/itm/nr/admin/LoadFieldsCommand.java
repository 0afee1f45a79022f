package itm.nr.admin;

import itm.nr.catalog.$7;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which starts to load from disk the fields for
 * search interpretation.
 * 
 * @see itm.nr.catalog.$7
 */
class LoadFieldsCommand extends $148 implements $243 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public LoadFieldsCommand(PrintStream out) {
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
    String nri = "";
    String catalogDir;
    try {
      nri = (String) parameters.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException err) {
      $76("1 Syntax Error");
      return;
    } //-- end try
    catalogDir = $7.$19(nri);
    if (catalogDir == null) {
      $76("12 No such NRindex");
      return;
    } //-- end if
    try {
      $439(catalogDir);
    } catch (IOException err) {
      $76("49 Unable to open fields file");
      return;
    } //-- end try
    $76("0 OK");
  } // method $830

} // class LoadFieldsCommand
