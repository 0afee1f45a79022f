package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which starts to load from disk the fields for
 * search interpretation.
 * 
 * @see itm.nr.catalog.DatabaseCatalog
 */
class LoadFieldsCommand extends FieldsCommand implements Command {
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
  public void execute(NrcpRequest request) {
    this.request = request;
    Vector parameters = request.getArgs();
    String nri = "";
    String catalogDir;
    try {
      nri = (String) parameters.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException err) {
      sendStatus("1 Syntax Error");
      return;
    } //-- end try
    catalogDir = DatabaseCatalog.getPath(nri);
    if (catalogDir == null) {
      sendStatus("12 No such NRindex");
      return;
    } //-- end if
    try {
      openFields(catalogDir);
    } catch (IOException err) {
      sendStatus("49 Unable to open fields file");
      return;
    } //-- end try
    sendStatus("0 OK");
  } // method execute

} // class LoadFieldsCommand
