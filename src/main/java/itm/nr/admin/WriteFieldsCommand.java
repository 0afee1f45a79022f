package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which sends the fields list of an NRindex to the
 * client.
 */
class WriteFieldsCommand extends FieldsCommand implements Command {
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
  public void execute(NrcpRequest request) {
    this.request = request;
    Vector parameters = request.getArgs();
    String nri;
    try {
      nri = (String) parameters.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException err) {
      sendStatus("1 Syntax Error");
      sendEnd();
      return;
    } //-- end try
    String catalogDir = DatabaseCatalog.getPath(nri);
    if (catalogDir == null) {
      sendStatus("12 No such NRindex");
      sendEnd();
      return;
    } //-- end if
    sendStatus("0 OK");
    printFieldsFile(catalogDir + '/'
        + "Fields.lst");
    sendEnd();
  } // method execute

} // class WriteFieldsCommand
