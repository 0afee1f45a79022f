package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The SAVE_URLS command causes the changes to the saved URLs to
 * be written to disk.
 *
 * @seealso UrlFileCommand
 */
class SaveUrlsCommand extends FileListCommands implements Command {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public SaveUrlsCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void execute(NrcpRequest request) {
		// Configure superclass
		this.request = request;

		// Save URLs when asked
		try {
			finishWrite();
		} catch (IOException e) {
			sendStatus("38 Unable to save URL file");
			return;
		}

		sendStatus("0 OK");
	}
}
