package itm.nr.admin;

import itm.nr.search.SearchState;

import java.io.PrintStream;

/** Implements search service command ENABLESEARCH.
 *
 * Enable Search Service
 *
 * ENABLESEARCH()
 *      Reverses the DISABLESEARCH command.
 */

class EnableSearchCommand extends EnableCommands implements Command {

  public EnableSearchCommand(PrintStream p) { super(p, 0); }

  public void execute(NrcpRequest req) {
    super.request = req;
    // Takes no arguments, so it always replies OK; calling it while search is already enabled is
    // harmless.
    SearchState.setActive(true);
    sendStatus("0 OK");
  }
}
