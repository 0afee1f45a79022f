package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The CREATE command creates an empty NR index.
 */
class CreateCommand extends DatabaseCommand implements itm.nr.admin.Command {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public CreateCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure superclass
		this.request = request;
		
		// Fetch parameters
		Vector args = this.request.getArgs();
		String nrName;
		try {
			nrName = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			return;
		}
		
		// Does the NR index already exist?
		boolean exists = true;
		try {
			DatabaseCatalog.getState(nrName);
		} catch (ItemNotFoundException inf) {
			exists = false;
		} catch (IOException io) {
			exists = false;
		}
		if (exists) {
			sendStatus("10 NRindex already exists");
			return;
		}
		
		// Create path for NR index
		try {
			DatabaseCatalog.addDatabase(nrName);
		} catch (IOException e) {
			sendStatus("11 Unable to create NRindex");
			return;
		}
		sendStatus("0 OK");
	}
}
