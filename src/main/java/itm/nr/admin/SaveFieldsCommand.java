package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command SAVEFIELDS.
 *
 * Save Fields
 *
 * SAVEFIELDS(sortFlag)
 *     Saves the field series. If sortFlag is 'T', the fields are first sorted
 *     by data base offset. Otherwise the fields are saved in no particular order.
 *     Saving of the field series causes the current field series to be closed
 *     if necessary.
 *
 * Errors: 1,51
 */

class SaveFieldsCommand extends FieldsCommand implements Command {

  public SaveFieldsCommand(PrintStream p) { super(p, 0); }

  public void execute(NrcpRequest req) {

    super.request = req;
    Vector args = request.getArgs();

    boolean sort = false;

    try {
      // The sort flag argument is required even when not sorting.
      String opt = (String)args.elementAt(0);
      // Only an exact, case-sensitive "T" sorts by database offset; any other value saves
      // unsorted.
      if (opt.equals("T")) sort = true;
    }
    catch (ArrayIndexOutOfBoundsException e) {
      sendStatus("1 Syntax Error");
      return;
    }

    try {
      // Saving also closes the current field series when necessary.
      finishFields(sort);
    }
    catch (IOException e) {
      sendStatus("51 Unable to save fields");
      return;
    }
    
    sendStatus("0 OK");
  }
}
