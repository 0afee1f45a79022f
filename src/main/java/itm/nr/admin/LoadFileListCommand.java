package itm.nr.admin;

import itm.nr.catalog.NrIndexes;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search command LOADFILELIST.
 *
 * Load File List
 *
 * LOADFILELIST(string name [, MOD])
 *     Loads the file list for the NRindex named, or reads data from .mod
 *     file if MOD is given.
 *
 * Errors: 1,12,37
 */
class LoadFileListCommand extends FileListCommand implements ArgHandler {

  public LoadFileListCommand(PrintStream p) { super(p, 0); }

  public void handle(ArgRequest req) {

    super.request = req;
    Vector args = request.getArguments();

    String name;

    try {
      name = (String)args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      reply("1 Syntax Error");
      return;
    }

    // A null path means the name is not a known NRindex, checked before any file access.
    String path = NrIndexes.findIndex(name);
    if (path == null) {
      reply("12 No such NRindex");
      return;
    } 

    // MOD is matched case-insensitively, and any other second argument falls back to the normal
    // list. Both branches set fileListName, so a previous call's choice never carries over into
    // load().
    if ((args.size() > 1) && (((String)args.elementAt(1)).equalsIgnoreCase("MOD"))) {
      fileListName = "index.mod";
    }
    else {
      fileListName = "FileList.int";
    }

    try {
      load(path);
    }
    catch (IOException e) {
      reply("37 Unable to open URL file");
      return;
    }
    
    reply("0 OK");
  }
}
