package itm.nr.admin;

import itm.nr.util.$124;
import itm.nr.util.$169;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The base class for the set of commands used to manipulate the field
 * mappings.
 */
public class FieldsCommand extends $246 implements $124 
{
    /**
     * Static, so only one field list can be open at a time across all instances.
     */
    protected static $169 fieldList;
    private static int fieldCount;
    private static String fieldDir;

    public FieldsCommand(PrintStream out)
    {
        super(out);
        $1336 = new Hashtable();
        $1336.put("GET", new $69(out));
        $1336.put("NEW", new $70(out));
        $1336.put("SAVE", new $73(out));
        $1336.put("SET", new $71(out));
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

	fieldList = new $169 (fieldDir + '/' + "Fields.lst"); 
    }


    /**
     * Requires openFields() first. fieldCount counts calls, so duplicate fields are counted too.
     */
    protected static void addField(String field)
	throws IOException
    {
	fieldList.$572(field);	// put it in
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
	Enumeration keys = ((Hashtable)fieldList).keys();

	Object key;

	while (keys.hasMoreElements()) 
	  {
	    key = keys.nextElement();
	    $889("\"" + key + "\"");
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
	    fieldList.$575(true);
	    fieldList.$573();
	  }
    }

}
