package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;

import java.io.PrintStream;
import java.util.Vector;

/**
 * The LIST_NRINDEXES lists the NR indexes on the search engine.
 */
class ListNrIndexesCommand extends ContentsCommands implements Command {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public ListNrIndexesCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure parent
		this.request = request;

		// Fetch listing
		sendStatus("0 OK");
		Vector nrIndexes = FormatTemplateCatalog.listTemplates();
		for (int i = 0; i < nrIndexes.size(); i++) {
			sendLine((String) nrIndexes.elementAt(i));
		}
		sendEnd();
	}
}
