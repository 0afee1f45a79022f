package itm.nr.admin;

import itm.nr.catalog.NrIndexes;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command OPENFIELDS.
 *
 * Open Fields
 *
 * OPENFIELDS(string database)
 *     This opens (or re-opens) a named database for adding fields.
 *
 * Errors: 1,12,49
 */

class OpenFieldsCommand extends ArgFieldsCommand implements ArgHandler {

  public OpenFieldsCommand(PrintStream p) { super(p, 0); }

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

    // An unknown name is rejected with 12 before any fields file is opened.
    String path = NrIndexes.findIndex(name);
    if (path == null) {
      reply("12 No such NRindex");
      return;
    }

    try {
      // Works for both a first open and a reopen of the same database's fields.
      openFields(path);
    }
    catch (IOException e) {
      reply("49 Unable to open fields file");
      return;
    }

    reply("0 OK");
  }
}
