package itm.nr.admin;

import itm.nr.util.FieldMap;
import itm.nr.util.FieldsConstants;

import java.io.DataInputStream;
import java.io.FileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The base class for the set of commands used to manipulate the field
 * mappings.
 */
public class FieldsCommand extends CommandDispatcher implements FieldsConstants 
{
    /**
     * Static, so only one field list can be open at a time across all instances.
     */
    protected static FieldMap fieldList;
    private static int fieldCount;
    private static String fieldDir;

    public FieldsCommand(PrintStream out)
    {
        super(out);
        commands = new Hashtable();
        commands.put("GET", new WriteFieldsCommand(out));
        commands.put("NEW", new LoadFieldsCommand(out));
        commands.put("SAVE", new SaveFieldsCommand(out));
        commands.put("SET", new SetFieldCommand(out));
    }

    /**
     * Sets up the commands for the subclasses.
     */
    public FieldsCommand(PrintStream out, int x)
    {
        super(out);
    }

    /**
     * Prepares a new field list to be written to the Fields.lst file in the
     * given directory.
     * 
     * @param fieldsPath the directory holding the Fields.lst file
     * @exception IOException the existing Fields.lst file is not writable
     */
    protected static void openFields(String fieldsPath)
	throws IOException
    {
	resetFields();


	fieldDir = fieldsPath;

	fieldCount = 0;

	File existChk = new File (fieldDir + '/' + "Fields.lst");

	// A missing Fields.lst is acceptable. Only an existing read-only file is rejected.
	if (existChk.exists() && ! existChk.canWrite())	// can't write or delete?
	    throw new IOException();			// it's a fail

	fieldList = new FieldMap (fieldDir + '/' + "Fields.lst"); 
    }


    /**
     * Requires openFields() first. fieldCount counts calls, so duplicate fields are counted too.
     */
    protected static void addField(String field)
	throws IOException
    {
	fieldList.fieldNumber(field);	// put it in
	fieldCount++;
    }

    public static void resetFields()
    {
	fieldList = null;	// reset from last session
    }


    /**
     * Requires an open list. Each field name is sent wrapped in double quotes.
     */
    protected void listFieldNames(String fieldPath)
    {
	Enumeration keys = fieldList.keys();

	Object key;

	while (keys.hasMoreElements()) 
	  {
	    key = keys.nextElement();
	    sendLine("\"" + key + "\"");
	  }
    }


    protected static void finishFields(boolean saveIt)
	throws IOException
    {
	// A save with no fields deletes Fields.lst instead of leaving an empty file. It fails if the
	// file exists and cannot be deleted.
	if (fieldCount == 0)	// user saved no fields
	  {
	    // delete the file
	    File existChk = new File (fieldDir + '/' + "Fields.lst");

	    if (existChk.exists() && ! existChk.delete())
		throw new IOException();
	  }
	else
	  {
	    // write it out if there's anything in it
	    fieldList.setExclusive(true);
	    fieldList.save();
	  }
    }

    /**
     * Sends each line of a fields file, comments left out. A missing file sends nothing.
     */
    protected void printFieldsFile(String file)
    {
	DataInputStream in;
	try {
	    in = new DataInputStream(new FileInputStream(file));
	} catch (IOException ex) {
	    return;
	}
	try {
	    for (String line; (line = in.readLine()) != null; )
		if (line.trim().length() > 0 && !line.startsWith("#"))
		    sendLine(line);
	    in.close();
	} catch (IOException ex) {
	}
    }

}
