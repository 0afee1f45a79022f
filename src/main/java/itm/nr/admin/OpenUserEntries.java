package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	OpenUserEntries
// Description:	check in the uid/password combination for an index, and leave
//		      it open
//----------------------------------------------------------------------

class OpenUserEntries extends EntriesCommands implements Command {

    //------------------------------------------------------------------
    // Constructor: OpenUserEntries
    // Description: Builds an object to open the user id and password file.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public OpenUserEntries(PrintStream p)
    {
        super(p, 0);
    }

    //------------------------------------------------------------------
    // Name:	   execute
    // Description: Executes the OPEN_USR command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing
    //------------------------------------------------------------------

    public void execute(NrcpRequest r)
    {
	super.request = r;
	Vector v = request.getArgs();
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

        String indexPath = DatabaseCatalog.getPath(whichIndex);
        if (indexPath == null)
        {
            sendStatus("12 No such NRindex");
            return;
        }

        // The prefix comes from the client, so the resulting name is checked to stay inside the
        // index directory before it is used.
        String fileName = prefix + "Entries.usr";

	try
	{
	    if (!isInIndexDir(indexPath, fileName))
		throw new IOException();
	    // entriesFileName is set only after the check passes.
	    entriesFileName = fileName;
	    openTemp(indexPath);
	}
	catch(IOException e)
	{
	    sendStatus("52 Unable to open user-defined fields file");
	    return;
	}
	sendStatus("0 OK");
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The trailing separator keeps
     * a sibling such as "/data/idx2" from passing for the base "/data/idx". Example: prefix "../x"
     * resolves to "/data/xEntries.usr", which is rejected.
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
