/*
 * Handles the CREATEINDEX request. It takes the first argument as the NRindex name and refuses it
 * if NrIndexes reports that it already exists. Otherwise it asks NrIndexes to create it, and each
 * outcome ends with one numbered status reply.
 */
package itm.nr.admin;

import itm.nr.catalog.NrIndexes;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command CREATEINDEX.
 *
 * Create New NRindex
 *
 * CREATEINDEX(string urlname)
 *     Creates a new NRindex.
 *
 * Errors: 1,10,11
 */

class CreateIndexCommand extends ArgIndexCommand implements ArgHandler {

  public CreateIndexCommand(PrintStream p) { super(p, 0); }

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

    // This stays true only when exists() returns without throwing, so an IO failure during the
    // check counts as not found and creation is still attempted.
    boolean exists = true;

    try {
      NrIndexes.exists(name);
    }
    catch (ItemNotFoundException e) {
      exists = false;
    } 
    catch (IOException e) {
      exists = false; 
    }

    if (exists) {
      reply("10 NRindex already exists");
      return;
    }

    try {
      NrIndexes.create(name);
    } 
    catch (IOException e) {
      reply("11 Unable to create NRindex");
      return;
    }

    reply("0 OK");
  }
}
