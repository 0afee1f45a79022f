package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Returns help on a particular topic.
 */
class ShowHelpCommand extends Help implements itm.nr.admin.Command {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public ShowHelpCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure superclass
		this.request = request;

		// Fetch topic name
		Vector args = this.request.getArgs();
		String topic;
		try {
			topic = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			sendEnd();
			return;
		}

		String help = null;
		try {
			help = getHelpText(topic);
		} catch (IOException e) {
			// allow help to remain null
		}

		sendStatus("0 OK");
		if (help != null)
			sendLine(help);
		sendEnd();
	}
}
