package itm.nr.admin;

import itm.nr.catalog.CatalogLocator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	OpenUserFields
// Description:	check in the user defined field names for an index, and leave
//		      it open
//----------------------------------------------------------------------

class OpenUserFields extends UserFields implements LegacyCommand {

    //------------------------------------------------------------------
    // Constructor: OpenUserFields
    // Description: Builds an OPEN_UDI command object.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public OpenUserFields(PrintStream p)
    {
        super(p, 0);
    }
   
    //------------------------------------------------------------------
    // Name:        execute
    // Description: Executes the OPEN_UDI command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public void execute(LegacyRequest r)
    {
	super.request = r;
	Vector v = request.getArguments();
	String whichIndex;
        String prefix;

	try
	{
	    whichIndex = (String) v.elementAt(0);
	    prefix = (String) v.elementAt(1);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
	    sendStatus("1 Syntax Error");
	    return;
	}

        // The index directory comes from the catalog locator. An unknown name reports 12 before
        // any file is touched.
        String indexPath = CatalogLocator.findDirectory(whichIndex);
        if (indexPath == null)
        {
            sendStatus("12 No such NRindex");
            return;
        }

        // The client-supplied prefix is checked below to stay inside the index directory.
        String fileName = prefix + "Entries.usr";

	try
	{
	    if (!isInIndexDir(indexPath, fileName))
		throw new IOException();
	    // entriesFileName is set only after the check passes.
	    entriesFileName = fileName;
	    loadEntries(indexPath);
	}
	catch(IOException e)
	{
	    sendStatus("52 Unable to open user-defined fields file");
	    return;
	}
	sendStatus("0 OK");
    }

    /**
     * Canonical paths plus a trailing separator, so ".." or a sibling directory with a longer name
     * cannot pass.
     */
    private static boolean isInIndexDir(String base, String name)
	    throws IOException
    {
	String b = new File(base + '/').getCanonicalPath();
	String f = new File(base + '/' + name).getCanonicalPath();
	if (!b.endsWith(File.separator))
	    b = b + File.separator;
	return f.startsWith(b);
    }
}
