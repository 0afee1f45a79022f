package itm.nr.admin;

import itm.nr.catalog.NrIndexes;

import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command PRINTFIELDS.
 *
 * Print Fields
 *
 * PRINTFIELDS(string database)
 *     Returns a list of the field numbers and names for the
 *     given database.
 *
 * Errors: 1,12
 */

class PrintFieldsCommand extends ArgFieldsCommand implements ArgHandler {

  public PrintFieldsCommand(PrintStream p) { super(p, 0); }

  public void handle(ArgRequest req) {

    super.request = req;
    Vector args = request.getArguments();

    String name;

    try {
      name = (String)args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      reply("1 Syntax Error");
      // Every exit path calls end() to close the list response, including both errors.
      end();
      return;
    }
    
    String path = NrIndexes.findIndex(name);
    if (path == null) {
      reply("12 No such NRindex");
      end();
      return;
    }


    reply("0 OK");
    // The fields file is always Fields.lst directly inside the NRindex directory.
    printFieldsFile(path + '/' + "Fields.lst");
    end();
    return;
  }
}
