package itm.nr.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Maps upper-cased field names to field numbers stored as decimal strings, plus the "exclusive"
 * key holding "T" or "F".
 */
public class FieldsFile extends Properties {
	/**
	 * Numbering starts at 39; a loaded file whose highest number is 39 or more moves it to that
	 * number plus one.
	 */
	private int nextFieldNumber = 0 + 39;
	private String path; // of file on disk
	private boolean exclusive; // fields in file are fixed, as opposed to the
	// file being set up as new fields are encountered.
	private static final String EXCLUSIVE_KEY = "exclusive";
	private static final String SEPARATORS = "=: \t\n\r"; // These separators
	// serve as a
	// pretty tight set
	// of restrictions
	// on field names.

	public FieldsFile(String file_path) {
		super();
		path = file_path;
		try {
			// Load the existing fields file
			FileInputStream in = new FileInputStream(path);
			try {
				load(in);
			}
			finally {
				in.close();
			}
			// Determine the exclusive bit
			String exclusive_value = (String) get(EXCLUSIVE_KEY);
			if (exclusive_value == null) {
				setExclusive(false);
			}
			else {
				exclusive = exclusive_value.equals("T");
			}
			// Figure out jump to next available number
			Enumeration en = elements();
			int maxval = 1;
			int curval = -1;
			String value;
			while (en.hasMoreElements()) {
				value = (String) en.nextElement();
				// Skips the "T"/"F" value of the exclusive key, which is not a field number.
				if (value.equals("T") || value.equals("F"))
					continue;
				try {
					curval = Integer.parseInt(value);
				}
				catch (NumberFormatException e) {
					Log
						.log(
							getClass()
								.getName(),
							"Unrecognizable field number in fields file "
								+ file_path
								+ ": "
								+ value,
							1);
					// curval keeps its previous value
				}
				if (curval > maxval) // Note that curval can be -1
				{
					maxval = curval;
				}
			}
			// Example: highest stored number 45 gives 46 next; highest 12 leaves it at 39.
			if (maxval >= nextFieldNumber) {
				nextFieldNumber = maxval + 1;
			}
		}
		catch (IOException e) // If there was an error in opening, we just don't
		{
			// have an old file and we'll create a new one later
			setExclusive(false);
		}
	}

	/**
	 * The flag argument overrides whatever the file recorded.
	 */
	public FieldsFile(String file_path, boolean excl) {
		this(file_path);
		setExclusive(excl);
	}

	/**
	 * No path, so save() always throws; exclusive, so getFieldNumber never adds fields.
	 */
	public FieldsFile() {
		super();
		setExclusive(true);
	}

	/**
	 * Modifies this collection if the field is not in it. New fields get new
	 * field numbers unless this collection is set up to be exclusive, in which
	 * case 1 is returned.
	 */
	public byte getFieldNumber(String field) {
		// Names are stored upper-case, so "Title" and "TITLE" share one number.
		String ucfield = field.toUpperCase();
		if (!containsKey(ucfield))
		{
			// In exclusive mode unknown fields map to 1 and the counter does not advance.
			if (exclusive) // Exclusive means they don't get in
				return 1;
			else
				// Not exclusive means they do get in & get a new field number
				put(ucfield, (new Integer(nextFieldNumber)).toString());
			nextFieldNumber++;
		}
		// The number is narrowed to a byte, so a stored 128 comes back as -128.
		return (byte) Integer.parseInt((String) get(ucfield));
	}

	/**
	 * Renames invalid fields, then saves to path on disk.
	 */
	public void save() throws IOException {
		if (path == null)
			throw new IOException();
		FileOutputStream out;
		// Renaming happens before the file is opened, so the written file holds only stripped
		// names.
		renameInvalidFields();
		out = new FileOutputStream(path);
		try {
			save(out, "");
		}
		finally {
			out.close();
		}
	}

	/**
	 * Keeps the field and its "T"/"F" entry in step, so a saved file reloads with the same
	 * setting.
	 */
	public void setExclusive(boolean valu) {
		exclusive = valu;
		remove(EXCLUSIVE_KEY);
		put(EXCLUSIVE_KEY, exclusive ? "T" : "F");
	}

	/**
	 * if names have separators in them (which they hopefully shouldn't), they
	 * get stripped
	 */
	public void renameInvalidFields() {
		String next_candidate;
		int next_suffix_int;
		Hashtable next_suffixes; // String-->Integer pairs
		String field_name;
		String field_number;
		next_suffixes = new Hashtable(nextFieldNumber);
		Enumeration en = propertyNames();
		while (en.hasMoreElements()) {
			field_name = (String) en.nextElement();
			next_candidate = stripSeparators(field_name);
			if (!next_candidate.equals(field_name)) // Field name is invalid, fix
			// it
			{
				// Example: "A B" strips to "AB"; if "AB" exists it becomes "AB2", and the next
				// name stripping to "AB" tries "AB3" first.
				if (containsKey(next_candidate)) // Recall that we have to search
				// all field names for conflicts
				{
					field_number = (String) get(field_name);
					remove(field_name);
					// Determine next numeric suffix to try out
					if (!next_suffixes.containsKey(next_candidate)) {
						next_suffix_int = 2; // we start at 2
					}
					else {
						next_suffix_int = ((Integer) next_suffixes
							.get(next_candidate))
							.intValue();
						next_suffixes.remove(next_candidate);
					}
					String next_suffix = Integer
						.toString(next_suffix_int);
					while (containsKey(next_candidate + next_suffix)) {
						next_suffix_int++;
						next_suffix = Integer
							.toString(next_suffix_int);
					}
					put(next_candidate + next_suffix, field_number);
					Log
						.log(
							getClass()
								.getName(),
							"The field name \""
								+ field_name
								+ "\" has been changed to \""
								+ next_candidate
								+ next_suffix
								+ "\"",
							2);
					// The next collision on the same stripped name starts one past the suffix just
					// used.
					next_suffix_int++;
					next_suffixes.put(next_candidate, new Integer(next_suffix_int));
				}
				else {
					field_number = (String) get(field_name);
					remove(field_name);
					put(next_candidate, field_number);
					Log
						.log(
							getClass()
								.getName(),
							"The field name \""
								+ field_name
								+ "\" has been changed to \""
								+ next_candidate
								+ "\"",
							2);
				}
			}
			next_candidate = null;
			field_name = null;
		}
	}

	/**
	 * Drops every character in SEPARATORS: "a b=c" becomes "abc"; a name made only of separators
	 * becomes "".
	 */
	private String stripSeparators(String str) {
		int i;
		int len = str.length();
		char c;
		StringBuffer newstr = new StringBuffer(len + 1);
		for (i = 0; i < len; i++) {
			c = str.charAt(i);
			if (SEPARATORS.indexOf(c) == -1) {
				newstr.append(c);
			}
		}
		return newstr.toString();
	}
}
