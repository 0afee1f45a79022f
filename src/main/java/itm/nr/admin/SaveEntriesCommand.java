package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * USERFIELDS SAVE: puts the user-defined fields written since NEW in place of the entries file.
 */
class SaveEntriesCommand extends EntriesCommands implements Command {

	public SaveEntriesCommand(PrintStream out) {
		super(out, 0);
	}

	public void execute(NrcpRequest request) {
		this.request = request;
		try {
			commitTemp();
		} catch (IOException e) {
			sendStatus("54 Unable to save user-defined fields");
			return;
		}
		sendStatus("0 OK");
	}
}
