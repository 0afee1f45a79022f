package itm.nr.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Properties map from upper-cased field names to field numbers, which are stored as decimal
 * strings. It also holds a control entry "exclusive" whose value is "T" or "F".
 */
public class FieldMap
	extends Properties
{
	////////////////////////////
	// Attributes (protected)
	////////////////////////////

	// Keep track of last generated field number
	private int nextFieldNumber = 39; // something beyond reserved fields

	// Name of file containing field definitions
	private String fileName;

	// Exclusive flag
	private boolean exclusive;
	
	////////////////////////////
	// Constants (private)
	////////////////////////////

	// Control field
	private static final String EXCLUSIVE_KEY = "exclusive";

	// Characters that separate name/value pair
	private static final String SEPARATOR_CHARS = "=: \t\n\r";


	/**
	 *	Constructor.
	 */
	public FieldMap(String fName)
	{
		fileName = fName;
		try 
		{
			// A missing or unreadable file leaves the map empty, with exclusive set to false.
			FileInputStream iStream = new FileInputStream(fileName);
			try
			{
				load(iStream);
			}
			finally
			{
				iStream.close();
			} // try - finally
			// Check control field
			String exclude = (String)get(EXCLUSIVE_KEY);
			if ( exclude == null )
			{
				setExclusive(false);
			}
			else
			{
				exclusive = exclude.equals("T");
			} //	if - else
			// Find last field number
			int lastFieldNumber = 1;
			int curFieldNumber;

			Enumeration list = elements();
			while (list.hasMoreElements())
			{
				String number = (String)list.nextElement();

				// Skips the "T"/"F" value of the exclusive entry, which is not a field number.
				if (number.equals("T") || number.equals("F"))
					continue;
				
				try 
				{
					curFieldNumber = Integer.parseInt(number);
				}
				catch (NumberFormatException nfe)
				{
					// Non-numeric values are logged and left out when finding the highest number.
					Log.log(getClass().getName(),"Unrecognizable field number in fields file " + fName + ": " + number, Log.ERROR);
					continue;
				} // try - catch
					
				if (curFieldNumber > lastFieldNumber)
					lastFieldNumber = curFieldNumber;
			} //	while

			// New numbers never start below 39. If the file's highest is 50, the next one assigned
			// is 51.
			if ( lastFieldNumber >= nextFieldNumber )
				nextFieldNumber = lastFieldNumber + 1;
		}
		catch (IOException e)
		{
			setExclusive(false);
		} // try - catch

	} // constructor

	/**
	 *	Constructor.
	 */
	public FieldMap(String fName, boolean exclusiveFlag)
	{
		this(fName);
		// The argument overrides any flag read from the file.
		setExclusive(exclusiveFlag);
	} //	constructor

	/**
	 * There is no file name, so save() on this map throws IOException.
	 */
	public FieldMap()
	{
		setExclusive(true);
	} //	constructor

	/**
	 *	Get the number associated with a field name.  If the name
	 *	is not found, then unless exclusive a new number is assigned, otherwise 1 is returned.
	 */
	public byte fieldNumber(String name)
	{
		// Names are matched case-insensitively by upper-casing them before lookup.
		name = name.toUpperCase();

		// In exclusive mode an unknown name gets 1 and is not added to the map.
		if ( ! containsKey(name) )
			if ( exclusive ) return 1;
			else
			{
				put(name, new Integer(nextFieldNumber).toString());
				nextFieldNumber++;
			} // if - else

		return (byte)Integer.parseInt((String)get(name));
	} // fieldNumber

	/**
	 *	Save definitions in a file.
	 *
	 *	@exception java.io.IOException
	 */
	public void save()
		throws IOException
	{
		// Only a map built with a file name can be saved.
		if (fileName == null)
			throw new IOException();

		// Eliminate any variants of field names
		normalizeNames();

		FileOutputStream oStream = new FileOutputStream(fileName);
		try
		{
			save(oStream, "");
		}
		finally
		{
			oStream.close();
		} // try - finally
	} // save

	/**
	 *	Set the exclusive flag
	 */
	public void setExclusive(boolean flag)
	{
		exclusive = flag;
		// Remove old value
		remove(EXCLUSIVE_KEY);
		// Set new value
		put(EXCLUSIVE_KEY, (exclusive ? "T" : "F"));
	} // setExclusive

	/**
	 *	Rationalize field names in case there are any duplicates
	 *	differing only in whitespace.
	 */
	public void normalizeNames ()
	{
		String name;
		String value;
		String newName;

		// Keep track of last suffix assigned during normalization
		Hashtable suffixList = new Hashtable(nextFieldNumber);

		// Enumerate all property names
		Enumeration list = propertyNames();

		while (list.hasMoreElements())
		{
			name = (String)list.nextElement();

			// Get rid of whitespace
			// Could also make lower or upper case
			newName = stripSeparators(name);

			// If already normalized, then ignore key
			if (newName.equals(name))
				continue;

			// If normalized name already exists, then we have collision ...
			if (containsKey(newName))
			{
				// Get old name's value and remove it
				value = (String)get(name);
				remove(name);

				// Increment suffix
				int suffix;
				
				// suffixList holds the next suffix to try for each stripped name. Given an
				// existing "AB", the variant "A B" becomes AB2 and then "A\tB" becomes AB3. Taken
				// suffixes are stepped over.
				if (!suffixList.containsKey(newName))
				{
					suffix = 2;
				}
				else
				{
					suffix = ((Integer)suffixList.get(newName)).intValue();
					// Get rid of the old one in favor of a new
					suffixList.remove(newName);
				} // if - else

				// Make sure that collision does not occur
				String suffixString = Integer.toString(suffix);

				while (containsKey(newName + suffixString))
				{
					suffix++;
					suffixString = Integer.toString(suffix);
				} // while

				// Associate value with field name concatenated with suffix
				put(newName + suffixString, value);
				
				Log.log(getClass().getName(), "The field name \"" + name + "\" has been changed to \"" + newName + suffixString + "\"", Log.DEBUG);

				// Save a new suffix
				suffixList.put(newName, new Integer(suffix + 1));
			}
			else
			{
				// Save old value and remove old name
				value = (String)get(name);
				remove(name);

				// Add normalized name w/same value
				put(newName, value);
				
				Log.log(getClass().getName(), "The field name \"" + name + "\" has been changed to \"" + newName + "\"", Log.DEBUG);
			} // if - else
			
		} //	while
	} //	normalizeNames

	/**
	 * Removes every SEPARATOR_CHARS character, so "LAST NAME" becomes "LASTNAME". These are the
	 * characters that end a key in the Properties text format.
	 */
	private String stripSeparators(String name)
	{
		StringBuffer sBuf = new StringBuffer(name.length() + 1);

		char ch;

		int i;
		int length = name.length();

		for (i = 0; i < length; i++)
		{
			ch = name.charAt(i);

			if (SEPARATOR_CHARS.indexOf(ch) == -1)
			{
				sBuf.append(ch);
			} // if
		} // for 

		return sBuf.toString();

	} // stripSeparators


} // class FieldMap
