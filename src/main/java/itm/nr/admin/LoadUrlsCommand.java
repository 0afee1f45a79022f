package itm.nr.admin;

import itm.nr.catalog.NRindexCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler for the LOADURLS request. The request has a single mandatory
 * argument: the name of the NRindex whose URL list should be loaded.
 * An optional second argument "MOD" selects the index.mod file; otherwise
 * FileList.int is loaded.
 */
class LoadUrlsCommand extends CommandBase implements CommandHandler {

  /**
   * Constructs a LOADURLS command handler
   *
   * @param out the PrintStream on which output messages should be written
   */
  public LoadUrlsCommand(PrintStream out) {
    super(out, 0);
  }

  /**
   * Executes the LOADURLS command: looks up the NRindex directory and loads
   * the selected URL file from it.
   *
   * @param cl the command line
   */
  public void execute(CommandLine cl) {
    // The request is stored before any reply, including the syntax-error reply.
    request = cl;
    Vector args = request.getArguments();
    String indexName;
    try {
      // A missing index name makes elementAt throw; this is answered with a syntax error instead
      // of being propagated.
      indexName = (String)args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      reply("1 Syntax Error");
      return;
    }
    String dir = NRindexCatalog.getIndexDirectory(indexName);
    if (dir == null) {
      reply(NO_SUCH_NRINDEX);
      return;
    }
    // The MOD check ignores case; a missing or different second argument selects FileList.int.
    // Either way urlFileName is set before loadUrls runs.
    if ((args.size() > 1) &&
        ((String)args.elementAt(1)).equalsIgnoreCase("MOD")) {
      urlFileName = "index.mod";
    }
    else {
      urlFileName = "FileList.int";
    }
    try {
      loadUrls(dir);
    }
    catch (IOException e) {
      reply(UNABLE_TO_OPEN_URL_FILE);
      return;
    }
    reply("0 OK");
  }
}
