package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Class to manage the name resolve command.
 */
class NameResolver extends $109
    implements $114
{
    public NameResolver (PrintStream out)
    {
	super (out, 0);
    }

    /**
     * Process the name resolve command. The name parameter is passed to $317() and the result, if any, is sent to
     * the client.
     * 
     */
    public void $333 (itm.nr.admin.$165 req)
    {
	String name;

	$1335 = req;
	Vector params = $1335.$547();
	try {
	    name = (String) params.elementAt(0);
	} catch (ArrayIndexOutOfBoundsException ex) {
	    $892("1 Syntax Error");
	    $890();
	    return;
	}

	String info = null;
	try {
	    info = $317 (name);
	} catch (IOException ex2) {
	}

	$892 ("0 OK");
	if (info != null)
	    $889(info);
	$890();

	return;
    }

}
