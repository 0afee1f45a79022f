package itm.nr.admin;

import itm.nr.catalog.$7;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which sends the fields list of an NRindex to the
 * client.
 */
class WriteFieldsCommand extends $148 implements $243 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public WriteFieldsCommand(PrintStream out) {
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
    String nri;
    try {
      nri = (String) parameters.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException err) {
      $76("1 Syntax Error");
      $74();
      return;
    } //-- end try
    String catalogDir = $7.$19(nri);
    if (catalogDir == null) {
      $76("12 No such NRindex");
      $74();
      return;
    } //-- end if
    $76("0 OK");
    $435(catalogDir + '/'
        + "Fields.lst");
    $74();
  } // method $830

} // class WriteFieldsCommand
