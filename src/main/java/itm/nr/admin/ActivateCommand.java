package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.search.SearchState;
import itm.nr.util.Config;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The ACTIVATE command activates an NR index.
 *
 * Activation fails if the NR index is incomplete, or if it has a
 * build type other than "None" while the server properties are "None".
 * If the NR index has a search index, it is opened in the search engine.
 *
 * @nr.uses NrIndexes
 */
class ActivateCommand extends DatabaseCommand implements itm.nr.admin.Command {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public ActivateCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure superclass
		this.request = request;

		// Fetch parameters
		Vector args = this.request.getArgs();
		String nrIndex;
		try {
			nrIndex = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			return;
		}

		// Check conditions for activating the specified NR index
		try {
			int state = DatabaseCatalog.getState(nrIndex);
			// already active
			if (state == DatabaseCatalog.STATE_ACTIVE) {
				sendStatus("0 OK");
				return;
			}
			if (state != DatabaseCatalog.STATE_INACTIVE) {
				sendStatus("13 NRindex is incomplete");
				return;
			}
		} catch (ItemNotFoundException e) {
			sendStatus("12 No such NRindex");
			return;
		} catch (IOException e) {
			sendStatus("12 No such NRindex");
			return;
		}

		// Attempt to activate the named NR index
		try {
			String  buildType = DatabaseCatalog.getBuildType(nrIndex);
			if(buildType.length() == 0){
				DatabaseCatalog.setBuildType(nrIndex, "None");
				buildType ="None";
			}
			if(!(buildType).equals("None") && (Config.getPageOnDemand()).equals("None")){
				System.out.println("UNABLE_TO_ACTIVATE_DATABASE");
				System.out.println("BUILD_TYPE : " + DatabaseCatalog.getBuildType(nrIndex));
				System.out.println("Server Properties : " + Config.getPageOnDemand());
				sendStatus("33 Unable to activate NRindex");
				return; 
			}
			System.out.println("YOU ARE ABLE TO ACTIVATE THE DATABASE");
			System.out.println("BUILD_TYPE : " + DatabaseCatalog.getBuildType(nrIndex));
			System.out.println("Server Properties : " + Config.getPageOnDemand());
			if (DatabaseCatalog.activate(nrIndex))
				SearchState.getInstance().activate(nrIndex);
		} catch (ItemNotFoundException e) {
			sendStatus("33 Unable to activate NRindex");
			return;
		} catch (IOException e) {
			sendStatus("33 Unable to activate NRindex");
			return;
		}

		sendStatus("0 OK");
	}

}
