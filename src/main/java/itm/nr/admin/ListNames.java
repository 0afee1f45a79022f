package itm.nr.admin;

import itm.nr.parse.$190;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Class to manage the list names command.
 */
class ListNames extends $0
    implements $243
{
    public ListNames (PrintStream out)
    {
	super (out, 0);
    }

    /**
     * Process the list names command. Sends each key of $190.$608(), quoted, to the client.
     * 
     */
    public void $830 (itm.nr.admin.$210 req)
    {
	$53 = req;
	$76 ("0 OK");
	Enumeration keys = $190.$608().keys();
	while (keys.hasMoreElements()) {
	    String key = (String) keys.nextElement();
	    $73 ("\"" + key + "\"");
	}
	$74();
	return;
    }

}
