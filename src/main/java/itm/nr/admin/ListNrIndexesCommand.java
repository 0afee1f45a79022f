package itm.nr.admin;

import itm.nr.catalog.CatalogLists;

import java.io.PrintStream;
import java.util.Vector;

/**
 * The LIST_NRINDEXES lists the NR indexes on the search engine.
 */
class ListNrIndexesCommand extends FormatCommand implements CommandHandler {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public ListNrIndexesCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(Request request) {
		// Configure parent
		this.request = request;

		// Fetch listing
		sendStatus("0 OK");
		Vector nrIndexes = CatalogLists.listAll();
		for (int i = 0; i < nrIndexes.size(); i++) {
			sendLine((String) nrIndexes.elementAt(i));
		}
		end();
	}
}
