package itm.nr.admin;

import itm.nr.catalog.Catalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** Implements search service command STARTINVERSION.
 *
 * Inversion Start
 *
 * STARTINVERSION(string option, string urlname)
 *     Starts inversion (index creation) on the NRcatalog named.
 *     It is expected that the URL file has already been
 *     loaded into the NRcatalog and that the catalog has been locked
 *     for writing through the LOCKCATALOG command. If option is
 *     'T' then a verbose log of progress is kept, otherwise this
 *     log is not generated. If indexing is already in progress
 *     an error is returned.
 *
 * Errors: 1,5,12
 */

class StartInversionCommand extends LineIndexCommand implements LineHandler {

  public StartInversionCommand(PrintStream p) { super(p, 0); }

  public void handle(LineRequest req) {

    super.request = req;
    boolean verb = false;
    Vector args = request.getArguments();

    String name;

    try {
      String opt = (String)args.elementAt(0);
      // Only an exact, case-sensitive "T" turns on verbose logging; any other option is accepted
      // as non-verbose.
      if (opt.equals("T")) verb = true;
      name = (String)args.elementAt(1);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      reply("1 Syntax Error");
      return;
    }

    try {
      // Lookup and I/O failures are both reported as error 12, and the name is validated before
      // any running-thread check.
      Catalog.checkCatalog(name);
    }
    catch (ItemNotFoundException e) {
      reply("12 No such NRindex");
      return;
    }
    catch (IOException e) {
      reply("12 No such NRindex");
      return;
    }

    // Only one inversion may run at a time; a finished thread is replaced.
    if ((indexThread != null) && (indexThread.isAlive())) {
      reply("5 Indexing in progress");
      return;
    }

    // The constructor starts the thread, so OK is sent while inversion is still running.
    indexThread = new UpdateInversionThread(name, verb);

    reply("0 OK");
  }
}
