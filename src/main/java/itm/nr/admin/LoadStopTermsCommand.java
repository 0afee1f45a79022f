package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler for the LOADSTOPTERMS command. Takes the name of an
 * NRindex and loads the stop terms from its directory.
 */
class LoadStopTermsCommand extends StopWordList
  implements Command, ErrorMessages {

  /**
   * Constructs a LOADSTOPTERMS command handler.
   *
   * @param out the PrintStream on which output messages should be written
   */
  public LoadStopTermsCommand(PrintStream out) {
    super(out, 0);
  }

  /**
   * Executes the LOADSTOPTERMS command.
   *
   * @param cl the command line
   */
  public void execute(NrcpRequest cl) {
    request = cl;
    Vector args = request.getArgs();
    String indexName;
    try {
      // A missing index name is answered with a syntax error; extra arguments are ignored.
      indexName = (String)args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      sendStatus("1 Syntax Error");
      return;
    }
    // A null directory means the name is unknown, so nothing is loaded.
    String dir = DatabaseCatalog.getPath(indexName);
    if (dir == null) {
      sendStatus(NO_SUCH_NRINDEX);
      return;
    }
    try {
      beginWrite(dir);
    }
    catch (IOException e) {
      // Any I/O failure while loading is reported as a failure to open the stop term file.
      sendStatus(UNABLE_TO_OPEN_STOP_TERM_FILE);
      return;
    }
    sendStatus("0 OK");
  }  
}
