package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler for the SETUSERFIELD command. The command line needs
 * three arguments: the first is treated as the name, the second as the
 * description, and the third as the contents of a user-defined field.
 * The contents must pass the type check; otherwise, or if arguments are
 * missing, a syntax error is returned.
 */
class SetUserFieldCommand extends UserFieldCommandBase
  implements AdminCommandHandler {

  /**
   * Constructs a SETUSERFIELD command handler.
   *
   * @param out the PrintStream on which output messages should be written
   */
  public SetUserFieldCommand(PrintStream out) {
    super(out, 0);
  }

  /**
   * Executes the SETUSERFIELD command.
   *
   * @param cl the command line
   */
  public void execute(CommandInput cl) {
    // three arguments
    request = cl;
    Vector args = request.getArguments();
    String name;
    String description;
    String contents;
    try {
      // If any of the three arguments is missing, the reply is a syntax error. Extra arguments are
      // ignored.
      name = (String)args.elementAt(0);
      description = (String)args.elementAt(1);
      contents = (String)args.elementAt(2);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      reply("1 Syntax Error");
      return;
    }
    // The type check comes first, so setUserField is never called with rejected contents.
    if (!isValidType(contents)) {
      reply("1 Syntax Error");
      return;
    }
    try {
      setUserField(name, description,contents);
    }
    catch (IOException e) {
      // Any I/O failure while storing is reported as UNABLE_TO_SET_USER_FIELD.
      reply(UNABLE_TO_SET_USER_FIELD);
      return;
    }
    reply("0 OK");
  }
}
