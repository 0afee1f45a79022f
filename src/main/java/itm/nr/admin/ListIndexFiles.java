/*
 * Given an index name, resolves its directory with $253.$925 and sends each line of that
 * directory's FileList.int to the client, with "1 Syntax Error" when no name is given and "12 No
 * such NRindex" when no directory is found.
 */
package itm.nr.admin;

import itm.nr.catalog.$253;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Class to manage the list index files command.
 */
class ListIndexFiles extends $248
    implements $114
{
    public ListIndexFiles (PrintStream out)
    {
	super (out, 0);
    }

    /**
     * Process the list index files command. The internal file list is read from the index file <code>FileList.int</code>.
     * 
     */
    public void $333 (itm.nr.admin.$165 req)
    {
	String indexName;

	$1335 = req;
	Vector params = $1335.$547();
	try {
	    indexName = (String) params.elementAt(0);
	} catch (ArrayIndexOutOfBoundsException ex) {
	    $892("1 Syntax Error");
	    $890();
	    return;
	}

	String indexDir = $253.$925(indexName);
	if (indexDir == null) {
	    $892("12 No such NRindex");
	    $890();
	    return;
	}

	// OK goes out before the file is opened, so a missing FileList.int yields OK with no lines.
	$892("0 OK");
	FileInputStream input;
	String file = indexDir + '/' + "FileList.int";

	try {
	    input = new FileInputStream(file);
	} catch (IOException ex2) {
	    $890();
	    return;
	}

	DataInputStream din = new DataInputStream(input);
	String line;
	try {
	    // A read error ends the loop silently; lines already sent stay sent.
	    while ((line = din.readLine()) != null) {
		$889(line);
	    }
	} catch (IOException ex) {
	}
    
	$890();
	try {
	    input.close();
	} catch (IOException ex2) {
	}

	return;
    }

}
