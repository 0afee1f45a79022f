package itm.nr.admin;

import itm.nr.parse.$298;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which sets the parser to use with a given file
 * extension.
 * 
 * @see itm.nr.admin.$114
 */
class SetExtensionCommand extends $32 implements $114 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public SetExtensionCommand(PrintStream out) {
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
    String extension;
    String parser;
    try {
      extension = (String) parameters.elementAt(0);
      parser = (String) parameters.elementAt(1);
    } catch (ArrayIndexOutOfBoundsException err) {
      $892("1 Syntax Error");
      return;
    } //-- end try
    if (false == $298.$1092().containsKey(parser)) {
      $892("44 Invalid parser");
      return;
    } //-- end if
    try {
      $68(extension, parser);
    } catch (IOException err) {
      $892("43 Unable to set extension");
      return;
    } //-- end try
    $892("0 OK");
  } // method $333

} // class SetExtensionCommand
