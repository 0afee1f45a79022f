package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The LOAD_EXTENSIONS command reads in extensions for a particular NR index.
 */
class LoadExtensionsCommand extends FileMapCommand implements Command {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public LoadExtensionsCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure the superclass
		this.request = request;

		// Parse arguments
		Vector args = this.request.getArgs();
		String nrIndex;
		try {
			nrIndex = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			return;
		}

		// Find the named NR index
		String nrIndexPath = DatabaseCatalog.getPath(nrIndex);
		if (nrIndexPath == null) {
			sendStatus("12 No such NRindex");
			return;
		}
		
		// Attempt to load the NR index's extensions
		try {
			openExtWrite(nrIndexPath);
		} catch (IOException e) {
			sendStatus("42 Unable to open extensions file");
			return;
		}
		
		sendStatus("0 OK");
	}
}
