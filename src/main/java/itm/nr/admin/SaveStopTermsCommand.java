package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Command handler for the SAVESTOPTERMS command. Arguments are ignored, and any save failure is
 * reported as UNABLE_TO_SAVE_STOP_TERMS.
 */
class SaveStopTermsCommand extends StopWordList
  implements Command, ErrorMessages {

  /**
   * Constructs a SAVESTOPTERMS command handler.
   *
   * @param out the PrintStream on which output messages should be written
   */
  public SaveStopTermsCommand(PrintStream out) {
    super(out, 0);
  }

  /**
   * Executes the SAVESTOPTERMS command.
   *
   * @param cl the command line
   */
  public void execute(NrcpRequest cl) {
    request = cl;
    try {
      commitWrite();
    }
    catch (IOException e) {
      sendStatus(UNABLE_TO_SAVE_STOP_TERMS);
      return;
    }
    sendStatus("0 OK");
  }
}
