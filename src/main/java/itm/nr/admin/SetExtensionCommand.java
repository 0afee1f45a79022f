package itm.nr.admin;

import itm.nr.parse.DocumentReader;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which sets the parser to use with a given file
 * extension.
 * 
 * @see itm.nr.admin.Command
 */
class SetExtensionCommand extends FileMapCommand implements Command {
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
  public void execute(NrcpRequest request) {
    this.request = request;
    Vector parameters = this.request.getArgs();
    String extension;
    String parser;
    try {
      extension = (String) parameters.elementAt(0);
      parser = (String) parameters.elementAt(1);
    } catch (ArrayIndexOutOfBoundsException err) {
      sendStatus("1 Syntax Error");
      return;
    } //-- end try
    if (false == DocumentReader.getTypeCodes().containsKey(parser)) {
      sendStatus("44 Invalid parser");
      return;
    } //-- end if
    try {
      putExt(extension, parser);
    } catch (IOException err) {
      sendStatus("43 Unable to set extension");
      return;
    } //-- end try
    sendStatus("0 OK");
  } // method execute

} // class SetExtensionCommand
