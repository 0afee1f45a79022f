package itm.nr.admin;

import itm.nr.parse.HtmlParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Validates a URL for indexing.  Tries to connect
 * to the URL using ITM NR's normal parsing mechanism.
 */
class ValidateUrlCommand extends ServerCommand implements MessageHandler {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public ValidateUrlCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void handle(Message request) {
		// Configure superclass
		this.request = request;

		// Validate URL argument
		Vector args = this.request.getArgs();
		URL url;
		try {
			url = new URL((String) args.elementAt(0));
		} catch (ArrayIndexOutOfBoundsException e) {
			sendStatus("1 Syntax Error");
			return;
		} catch (MalformedURLException e) {
			sendStatus("1 Syntax Error");
			return;
		}
		if (!url.getProtocol().toLowerCase().equals("http")) {
			sendStatus("46 Unsupported internet protocol");
			return;
		}
		
		// Try to validate
		HtmlParser parser = new HtmlParser();
		try {
			parser.parse(url);
		} catch (Exception e) {
			parser.close();
			sendStatus("8 Invalid URL " + e);
			return;
		}
		parser.close();
		
		sendStatus("0 OK");
	}
}
