package itm.nr.admin;

import itm.nr.search.SearchState;

import java.io.PrintStream;

/**
 * Defines a protocol command which switches off the search handler option set
 * through <code>SearchState.setActive</code>.
 * 
 * @see itm.nr.admin.Command
 */
class SearchToggleCommand extends EnableCommands implements Command {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public SearchToggleCommand(PrintStream out) {
    super(out, 0);
  } // constructor

  /**
   * Runs the command with the given request.
   * 
   * @param request
   *          the current client request
   */
  public void execute(NrcpRequest request) {
    this.request = request;
    SearchState.setActive(false);
    sendStatus("0 OK");
  } // method execute

} // class SearchToggleCommand
