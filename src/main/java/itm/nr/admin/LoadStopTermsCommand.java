package itm.nr.admin;

import itm.nr.catalog.IndexRegistry;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler for the LOADSTOPTERMS command. Takes the name of an
 * NRindex and loads the stop terms from its directory.
 */
class LoadStopTermsCommand extends StopTermCommandBase
  implements AdminCommandHandler {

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
  public void execute(CommandInput cl) {
    request = cl;
    Vector args = request.getArguments();
    String indexName;
    try {
      // A missing index name is answered with a syntax error; extra arguments are ignored.
      indexName = (String)args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      reply("1 Syntax Error");
      return;
    }
    // A null directory means the name is unknown, so nothing is loaded.
    String dir = IndexRegistry.getIndexDirectory(indexName);
    if (dir == null) {
      reply(NO_SUCH_NRINDEX);
      return;
    }
    try {
      loadStopTerms(dir);
    }
    catch (IOException e) {
      // Any I/O failure while loading is reported as a failure to open the stop term file.
      reply(UNABLE_TO_OPEN_STOP_TERM_FILE);
      return;
    }
    reply("0 OK");
  }  
}
