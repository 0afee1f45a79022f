/*
 * Answers startIndexing for a Message. It parses the flags and index name, checks the index with
 * Catalog.verify, and stores a new IndexingThreadV2 in the inherited indexer field unless that
 * thread is still alive.
 */
package itm.nr.admin;

import itm.nr.catalog.Catalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements startIndexing
 */
class StartIndexingCommandV2 extends IndexCommand implements MessageHandler {
  public StartIndexingCommandV2(PrintStream out) {
    super(out, 0);
  }
  public void execute(Message request) {
    this.request = request;
    boolean full, reindex;
    String name;
    full = reindex = false;
    Vector arguments = this.request.getArguments();
    try {
      if (((String) arguments.elementAt(0)).equals("T")) full = true;
      // The second argument has to be present, but its value is never used.
      String key = (String) arguments.elementAt(1);
      name = (String) arguments.elementAt(2);
      // Without a fourth argument, reindex stays false. Only the exact string "T" turns it on.
      if ((arguments.size() > 3) && ((String) arguments.elementAt(3)).equals("T")) reindex = true;
    } catch (ArrayIndexOutOfBoundsException e) {
      sendStatus(ResponseCodes.SYNTAX_ERROR);
      return;
    }
    try {
      Catalog.verify(name);
    } catch (ItemNotFoundException e) {
      sendStatus(ResponseCodes.NO_SUCH_INDEX);
      return;
    } catch (IOException e) {
      sendStatus(ResponseCodes.NO_SUCH_INDEX);
      return;
    }
    // This check comes after verification, so an unknown index is reported even while indexing is
    // in progress.
    if ((indexer != null) && indexer.isAlive()) {
      sendStatus(ResponseCodes.INDEXING_IN_PROGRESS);
      return;
    }
    indexer = new IndexingThreadV2(name, full, reindex);
    sendStatus(ResponseCodes.OK);
  }
}
