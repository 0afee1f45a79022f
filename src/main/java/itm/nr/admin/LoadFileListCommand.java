package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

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
class LoadFileListCommand extends FileListCommands implements Command {

  public LoadFileListCommand(PrintStream p) { super(p, 0); }

  public void execute(NrcpRequest req) {

    super.request = req;
    Vector args = request.getArgs();

    String name;

    try {
      name = (String)args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      sendStatus("1 Syntax Error");
      return;
    }

    // A null path means the name is not a known NRindex, checked before any file access.
    String path = DatabaseCatalog.getPath(name);
    if (path == null) {
      sendStatus("12 No such NRindex");
      return;
    } 

    // MOD is matched case-insensitively, and any other second argument falls back to the normal
    // list. Both branches set fileListName, so a previous call's choice never carries over into
    // load().
    if ((args.size() > 1) && (((String)args.elementAt(1)).equalsIgnoreCase("MOD"))) {
      listFileName = "index.mod";
    }
    else {
      listFileName = "FileList.int";
    }

    try {
      beginWrite(path);
    }
    catch (IOException e) {
      sendStatus("37 Unable to open URL file");
      return;
    }
    
    sendStatus("0 OK");
  }
}
