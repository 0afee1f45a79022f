package itm.nr.admin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The LIST_TAGS command returns the non-empty lines of etc/Tags.lst,
 * each in quotes.
 */
class ListTagsCommand extends DataCommand implements MessageHandler {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public ListTagsCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void handle(Message request) {
		// Configure superclass
		this.request = request;
		sendStatus("0 OK");

		// Open the list and copy it to the client
		FileInputStream fis;
		try {
			fis = new FileInputStream("etc" + '/' + "Tags" + ".lst");
		} catch (IOException e) {
			end();
			return;
		}
		DataInputStream lines = new DataInputStream(fis);
		String line = "";
		try {
			while ((line = lines.readLine()) != null) {
				line = line.trim();
				if (line.length() != 0)
					sendLine("\"" + line +"\"");
			}
		} catch (IOException e) {
			// allow line to fall through
		}
		try { fis.close(); } catch (IOException e) { }

		end();
	}
}
