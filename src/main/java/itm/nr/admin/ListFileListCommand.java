package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The LIST_FILELIST command fetches the file names from an NR index.
 *
 * @nr.uses NrIndexes
 */
class ListFileListCommand extends FileListCommands implements itm.nr.admin.Command {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public ListFileListCommand(PrintStream out) {
		super(out, 0);
	}
	/**
	 * Execute the command.
	 * 
	 * @param request the command to execute
	 */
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
			sendEnd();
			return;
		}
		
		// Find NR index on disk
		String nrIndexPath = DatabaseCatalog.getPath(nrIndex);
		if (nrIndexPath == null) {
			sendStatus("12 No such NRindex");
			sendEnd();
			return;
		}
		sendStatus("0 OK");

		// Open list of files
		FileInputStream fis;
		try {
			fis = new FileInputStream(
					nrIndexPath + '/' + "FileList" + ".int");
		} catch (IOException e) {
			sendEnd();
			return;
		}
		DataInputStream files = new DataInputStream(fis);
		
		// Send list of files
		try { 
			String file = null;
			while ( (file = files.readLine()) != null)
				sendLine(file);
		} catch (IOException e) { }

		sendEnd();
		
		// Close the file list
		try { if (fis != null) fis.close(); } catch (IOException ignore) { }
	}
}
