package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Defines a protocol command which sets the contents providers.
 * 
 * @see itm.nr.admin.$114
 */
class SetContentsCommand extends $213 implements $114 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public SetContentsCommand(PrintStream out) {
    super(out, 0);
  } // constructor

  /**
   * Runs the command with the given request. Everything after the command name
   * in the request text is stored as the new contents.
   * 
   * @param request
   *          the current client request
   */
  public void $333($165 request) {
    this.$1335 = request;
    String contents = $1335.$550();
    String COMMAND = "SET_CONTENTS";
    int commandIndex = contents.indexOf(COMMAND);
    try {
      contents = contents.substring(commandIndex + COMMAND.length() + 1);
    } catch (StringIndexOutOfBoundsException err) {
      contents = "";
    } //-- end try
    try {
      $749(contents);
    } catch (IOException err) {
      $892("19 Unable to set contents");
      return;
    } //-- end try
    $892("0 OK");
  } // method $333

} // class SetContentsCommand
