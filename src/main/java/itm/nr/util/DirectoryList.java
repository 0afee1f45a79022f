/*
 * Wraps a directory path with one trailing separator removed, and records in a class-wide flag
 * whether every path checked so far was a directory.
 */
package itm.nr.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class DirectoryList 
{
	public String path;
	Vector entries = new Vector();

	private static boolean allDirectories = true;
	
	///////////////////////////////////
	// Methods (package)
	///////////////////////////////////

	Enumeration elements()
	{
		return entries.elements();
	} // elements


	public static boolean checkDirectory(String path)
	{
	File filePath = new File(path);
	boolean isValid = filePath.isDirectory();
	
	// The flag is shared by all instances and is only ever set false, so one bad path makes every
	// later check return false.
	if (!isValid) allDirectories = false;
	
	return allDirectories;	
	}


	public DirectoryList(String theDirectory)
	{
		File filePath = new File(theDirectory);

		boolean isValid = filePath.isDirectory();
		if (!isValid) allDirectories = false;


  		// For example, "docs/" is stored as "docs".
  		if (filePath.toString().endsWith(File.separator))
  	    {
  		path = filePath.toString().substring(0, filePath.toString().length()-1);
  	    }
  	    else 
  	    {
  		path = filePath.toString();
  	    }

	}

} // class DirectoryList
