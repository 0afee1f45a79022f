package itm.nr.admin;

import itm.nr.search.Search;

import java.io.PrintStream;

/** Implements search service command ENABLESEARCH.
 *
 * Enable Search Service
 *
 * ENABLESEARCH()
 *      Reverses the DISABLESEARCH command.
 */

class EnableSearchCommand extends LineCommand implements LineHandler {

  public EnableSearchCommand(PrintStream p) { super(p, 0); }

  public void handle(LineRequest req) {
    super.request = req;
    // Takes no arguments, so it always replies OK; calling it while search is already enabled is
    // harmless.
    Search.setEnabled(true);
    reply("0 OK");
  }
}
