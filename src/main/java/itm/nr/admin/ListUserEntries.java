/*
 * Handles a request naming an index and a file prefix, and streams the lines of that index's
 * user-entries file back to the client. It resolves the index directory through Indexes, builds
 * the file name from the prefix, and checks with isInIndexDir that the resolved file lies inside
 * that directory before opening it. Once the index is found the status sent is always "0 OK", and
 * any later failure only cuts the listing short before the end marker.
 */
package itm.nr.admin;

import itm.nr.catalog.Indexes;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	ListUserEntries
// Description:	lists the uid/password combinations for an index
//----------------------------------------------------------------------

class ListUserEntries extends UserEntries implements Command {

    //------------------------------------------------------------------
    // Constructor: ListUserEntries
    // Description: Builds an object to list an index's uid and password.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------
 
    public ListUserEntries(PrintStream p)
    {
        super(p, 0);
    }

    //------------------------------------------------------------------
    // Name:        execute
    // Description: Executes the command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public void execute(Request r)
    {
	super.request = r;
	Vector v = request.getArguments();
	String whichIndex;
        String prefix;

	try
	{
	    whichIndex = (String) v.elementAt(0);
	    // Both the index name and the prefix are required; with fewer than two arguments elementAt
	    // throws and the reply is a syntax error.
	    prefix = (String) v.elementAt(1);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
	    sendStatus("1 Syntax Error");
	    sendEnd();
	    return;
	}

        String indexPath = Indexes.getIndexPath(whichIndex);
        if (indexPath == null)
        {
            sendStatus("12 No such NRindex");
            sendEnd();
            return;
        }
	// OK is sent before the file is opened, so a missing, unreadable or rejected file gives OK
	// followed by an empty listing.
	sendStatus("0 OK");
        FileInputStream f;
	try
	{
	    // For a prefix "ab" the file name is "abEntries.usr".
	    String fileName = prefix + "Entries.usr";
	    if (!isInIndexDir(indexPath, fileName))
		throw new IOException();
	    f = new FileInputStream(indexPath + '/' + fileName);
	}
	catch(IOException e)
	{
	    sendEnd();
	    return;
	}
	DataInputStream in = new DataInputStream(f);
	try
	{
	    String temp;
	    while((temp = in.readLine()) != null)
	    {
		// Each key=value line is sent with spaces in place of every '=', so "joe=secret" goes out
		// as "joe secret".
		temp = temp.replace('=', ' ');
		sendLine(temp);
	    }
	}
	catch(IOException e) { }
	sendEnd();
	try
	{
	    f.close();
	}
	catch(IOException e) { }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the test; for a
     * prefix "../x" the file resolves outside the index directory and the method returns false.
     */
    private static boolean isInIndexDir(String base, String name)
	    throws IOException
    {
	String b = new File(base + '/').getCanonicalPath();
	String f = new File(base + '/' + name).getCanonicalPath();
	// Adding the trailing separator stops a sibling such as "/data/idx2/f" from passing as inside
	// "/data/idx".
	if (!b.endsWith(File.separator))
	    b = b + File.separator;
	return f.startsWith(b);
    }
}
