package itm.nr.admin;

import itm.nr.util.Config;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Lists all property values of a particular property type.
 */
class ListPropertyValuesCommand extends ConfigCommands implements Command {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public ListPropertyValuesCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure superclass
		this.request = request;

		// Parse arguments
		Vector args = this.request.getArgs();
		String type;
		try {
			type = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			sendEnd();
			return;
		}

		if (!type.equals("G") && !type.equals("A") && !type.equals("M") && !type.equals("F")) {
			sendStatus("1 Syntax Error");
			sendEnd();
			return;

		}
		
		sendStatus("0 OK");
		Vector values = Config.getValuesOfType(type);
		for (int i = 0; i < values.size(); i++) {
			sendLine((String)values.elementAt(i));
		}		
		sendEnd();
}
}
