package itm.nr.admin;

import itm.nr.catalog.Catalog;

import java.io.PrintStream;

/** Implements search service command GETCATALOGNAME.
 *
 * Get nice name for NRindex
 *
 * GETCATALOGNAME()
 *     Returns the nice name given for the NRcatalog to which the search
 *     service is currently open, quoted.
 *     If the name is empty, the line with the name is omitted.
 */

class GetCatalogNameCommand extends LineListCommand implements LineHandler {

  public GetCatalogNameCommand(PrintStream p) { super(p, 0); }

  public void handle(LineRequest req) {

    super.request = req;
    String nicename = Catalog.getName();
    // OK is always sent first; an empty name yields just the list terminator with no name line.
    reply("0 OK");
    if (nicename.length() > 0)
      sendLine("\"" + nicename + "\"");
    endList();
  }
}
