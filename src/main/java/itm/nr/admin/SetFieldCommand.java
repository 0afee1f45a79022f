package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command SETFIELD.
 *
 * SETFIELD(optSpec)
 *     Adds a field definition to the current series. The optSpec value
 *     is in the same form specified in the Fields.lst file.
 *
 * Errors: 1,50
 */

class SetFieldCommand extends FieldsCommand implements Command {

  public SetFieldCommand(PrintStream p) { super(p, 0); }

  public void execute(NrcpRequest req) {

    super.request = req;
    Vector args = request.getArgs();

    // At least one field definition is required
    try {
      // Only checks that at least one argument is present; every argument is a separate field
      // spec.
      args.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      sendStatus("1 Syntax Error");
      return;
    }

    for (int i=0; i < args.size(); i++) {
      try {
        // Specs are trimmed before use. The first failure stops processing, and any earlier specs
        // have already been passed to setField.
        addField(((String)args.elementAt(i)).trim());
      }
      catch (IOException e) {
        sendStatus("50 Unable to set field");
        return;
      }
    }

    sendStatus("0 OK");
  }
}
