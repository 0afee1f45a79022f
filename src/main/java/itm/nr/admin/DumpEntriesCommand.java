package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The DUMP_ENTRIES command writes the User fields for an NR index.
 */
class DumpEntriesCommand extends EntriesCommands implements itm.nr.admin.Command {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public DumpEntriesCommand(PrintStream out) {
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
		String nrIndex, coll;
		try {
			nrIndex = (String) args.elementAt(0);
			coll = (String) args.elementAt(1);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			sendEnd();
			return;
		}
		
		// Find the NR index
		String nrIndexPath = DatabaseCatalog.getPath(nrIndex);
		if (nrIndexPath == null) {
			sendStatus("12 No such NRindex");
			sendEnd();
			return;
		}
		sendStatus("0 OK");
		
		// Open the entries file
		FileInputStream fis;
		try {
			String entriesPath = nrIndexPath + '/' + coll + "Entries.usr";
			String basePath = new File(nrIndexPath).getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			if (!new File(entriesPath).getCanonicalPath().startsWith(basePath))
				throw new IOException("Entries file outside NR index");
			fis = new FileInputStream(entriesPath);
		} catch (IOException e) {
			sendEnd();
			return;
		}
		DataInputStream users = new DataInputStream(fis);
		
		// Send all entries
		try {
			String line = null;
			while ( (line = users.readLine()) != null) {
				line = line.replace('=', ' ');
				sendLine(line);
			}
		} catch (IOException e) { }

		sendEnd();

		// Close the entries file
		try { if (fis != null) fis.close(); } catch (IOException ignore) { }
	}
}
