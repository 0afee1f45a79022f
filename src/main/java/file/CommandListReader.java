package file;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * class CommandListReader
 *
 * This class reads a file list telling
 * how to rename files before packing
 *
 * File format:
 * trim=***->trimming string
 * prefix=***-> new prefix
 * file=***-> file name
 */

public class CommandListReader {
	private String trim, prefix, orgFilename, modFilename;
	private DataInputStream dataIn;

	public CommandListReader(String inFile) throws FileNotFoundException {
		this.dataIn = new DataInputStream(new FileInputStream(inFile));
		// All accessors return empty strings until a file= line is read.
		modFilename = orgFilename = prefix = trim = "" ;
	}

	/**
	 * Reads commands from the input file until a FILE command is found.
	 * TRIM and PREFIX commands update the current trimming string and prefix;
	 * any other command is ignored.
	 * On a FILE command the original and modified file names are set and
	 * true is returned. If there aren't anymore commands, false is returned.
	 */

	public boolean readFile() {
		String line;
		while ((line = readLine()) != null) {
			if (line.startsWith("trim=")) {
				// Trim and prefix persist across calls and apply to every later file= line until
				// replaced.
				trim = line.substring(5);
			} else
				if (line.startsWith("prefix=")) {
					prefix = line.substring(7);
				} else
					if (line.startsWith("file=")) {
						orgFilename = line.substring(5);
						// If the name starts with the current trim string, that part is replaced
						// by the prefix. For example, trim "src/", prefix "lib/" and file
						// "src/a.txt" give "lib/a.txt"; otherwise the name is kept unchanged.
						modFilename =  (orgFilename.startsWith(trim)) ?
							prefix.concat(orgFilename.substring(trim.length())) : orgFilename;
						return true;
					}
		}//while
		return false;
	}

	/**
	 * Reads a line from the input file.
	 * The file is closed once no more lines can be read.
	 *
	 * @return the line read, or null if EOF or other errors
	 */
	protected String readLine() {
		String line;
		try {
			line = dataIn.readLine();
		} catch (IOException e) {
			line = null;
		}
		// A read error ends the list like end of file. Once closed, further reads throw and are
		// caught, so later calls keep returning null.
		if (line == null) {
			try {
			dataIn.close();
			}
			catch (IOException e) {
				
			}
			return null;
		}

		return line;
	}

	public String fileValue() { return orgFilename; }

	public String trimValue() { return trim; }

	public String prefixValue() { return prefix; }

	public String modifiedFileValue() { return modFilename; }
}//class
