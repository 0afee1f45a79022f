package itm.nr.parse;

import itm.nr.util.Config;
import itm.nr.util.Log;
import itm.nr.util.UserEntry;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Hold an ordered collection of UserEntry in a vector.
 */
public class UserEntryList implements Enumeration {
	private Vector entries;
	private int count;
	private int cursor;

	/**
	 * Read the entries from the file at dir/typeEntries.usr, load
	 * them into the vector, & initialize the enumerator.
	 *
	 * @param dir  directory containing the .usr file.
	 * @param type prefix of the entries file name
	 */
	public UserEntryList(String dir, String type) throws FileNotFoundException {
		// At most Config.entryCount() lines are read.
		int limit = Config.entryCount();
		entries = new Vector();
		DataInputStream in = new DataInputStream(new FileInputStream(dir + '/' + type + "Entries.usr"));
		count = 0;
		for (int i = 0; i < limit; i++) {
			String record;
			try {
				record = in.readLine();
			} catch (IOException ex) {
				break;
			}
			if (record == null) {
				break;
			}
			// A line holds three fields split on blanks and '=': "title=Title 2" gives key
			// "title", name "Title" and number 2.
			StringTokenizer fields = new StringTokenizer(record, " =");
			int pieces = fields.countTokens();
			// A malformed line stops reading. Entries before it are kept and later lines are not
			// read.
			if (pieces != 3) {
				Log.log(logTag(), "Bad " + type + " entry: wrong number of elements...continuing.", 1);
				break;
			}
			String key = fields.nextToken();
			String name = fields.nextToken();
			int next;
			try {
				next = Integer.parseInt(fields.nextToken());
			} catch (NumberFormatException ex3) {
				Log.log(logTag(), "Bad destination number for the " + key + " field...continuing.", 1);
				break;
			}
			count++;
			UserEntry entry = new UserEntry(key, name, next);
			entries.addElement(entry);
		}
		try {
			in.close();
		} catch (IOException ex) {
			Log.log(logTag(), "Could not close the " + type + " entries file...continuing.", 1);
		}
		reset();
	}

	/**
	 * Is there another element in the list?
	 */
	public boolean hasMoreElements() {
		// count always equals the number of entries, because both grow together.
		if (cursor >= count) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Return the subsequent element in the list.
	 *
	 * @return the next element in the vector.
	 */
	public Object nextElement() {
		// Returns null rather than throwing once the list is used up.
		Object ent = null;
		if (cursor < count) {
			ent = entries.elementAt(cursor);
			cursor++;
			return ent;
		}
		return ent;
	}

	/**
	 * Reset the cursor to the beginning.
	 */
	public void reset() {
		cursor = 0;
	}

	/**
	 * Retrieve the index for the key.
	 */
	public int indexOf(String key) {
		for (int i = 0; i < count; i++) {
			// Matching ignores case, and the first of any duplicate keys wins.
			if (key.equalsIgnoreCase(((UserEntry) entries.elementAt(i)).key())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Retrieve the name for the entry.
	 *
	 * @param position index of the entry
	 * @return the name
	 */
	public String nameAt(int position) {
		return ((UserEntry) entries.elementAt(position)).name();
	}

	/**
	 * Retrieve the entry.
	 *
	 * @param position index of the entry
	 * @return the entry.
	 */
	public UserEntry entryAt(int position) {
		return (UserEntry) entries.elementAt(position);
	}

	/**
	 * Retrieve the name for the last entry read
	 *
	 * @return the name
	 */
	public String lastName() {
		String name = null;
		// Name of the entry last returned by nextElement; null before the first call or after
		// reset.
		if ((cursor > 0) & (cursor <= count)) {
			name = ((UserEntry) entries.elementAt(cursor - 1)).name();
		}
		return name;
	}

	private String logTag() {
		return "UserEntries";
	}
}
