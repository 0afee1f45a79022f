package itm.nr.admin;

import itm.nr.url.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * The LIST_DIRECTORY command lists files and
 * directories in a particular directory.
 */
class ListDirectoryCommand extends ServerCommand
		implements MessageHandler {
	/**
	 * Constructor.
	 *
	 * @param out the stream to write to
	 */
	public ListDirectoryCommand(PrintStream out) {
		super(out, 0);
	}
	/** {@inheritDoc} */
	public void handle(Message request) {
		// Configure superclass
		this.request = request;
		
		// Fetch parameters
		Vector args = this.request.getArgs();
		String dir, indexable;
		try {
			dir = (String) args.elementAt(0);
			indexable = (String) args.elementAt(1);
			indexable = UrlUtil.normalize(indexable);
			new URL(indexable);
		} catch (ArrayIndexOutOfBoundsException e) { 
			sendStatus("1 Syntax Error");
			end();
			return;
		} catch (MalformedURLException e) {
			sendStatus("1 Syntax Error");
			end();
			return;
		}
		
		sendStatus("0 OK");
		
		// Translate URL to local filesystem path
		try {
			Vector v = splitPrefix(dir, indexable);
			if (v.size() != 2) {
				end();
				return;
			}
			dir = (String) v.elementAt(0);
			String path = (String) v.elementAt(1);
			if (!path.endsWith(String.valueOf('/')))
				path += '/';
			String relProperty = indexable.substring(dir.length());
			path += relProperty;
			
			try {
				listDirectory(path);
			} catch (IOException e) {
				listDirectory(path + ".");
			}
		} catch (IOException e) {
			// ignore
		}
		
		end();
	}
	/**
	 * Lists all of the files in a directory.
	 *
	 * Each entry name is prefixed with a T if it is a directory
	 * or an F if it is a file.  Entries starting with . are skipped.
	 *
	 * @param path the path to list
	 * @throws IOException if the directory cannot be listed
	 */
	private void listDirectory(String path)
			throws IOException {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory())
			return;
		String[] files = dir.list();
		if (files == null)
			throw new IOException();
		for (int i = 0; i < files.length; i++) {
			File file = new File(dir, files[i]);
			if (files[i].startsWith("."))
				continue;	// skip files starting with .
			String prefix = "F";
			if (file.isDirectory())
				prefix = "T";
			sendLine(prefix + " " + UrlUtil.fileName(files[i]));
		}
	}
}
