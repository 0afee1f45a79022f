package itm.nr.admin;

import itm.nr.util.Config;
import itm.nr.util.ItemNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Sets a server property.
 *
 * @see ServerProperties
 */
class SetPropertyCommand extends ConfigCommands implements Command {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public SetPropertyCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure superclass
		this.request = request;

		// Parse arguments
		Vector args = this.request.getArgs();
		String propertyName, propertyValue;
		try {
			propertyName = (String) args.elementAt(0);
			propertyValue = (String) args.elementAt(1);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			return;
		}

		try {
			Config.setPending(propertyName, propertyValue);
		} catch (ItemNotFoundException e) {
			sendStatus("6 Unknown property");
			return;
		}

		sendStatus("0 OK");
	}
}
