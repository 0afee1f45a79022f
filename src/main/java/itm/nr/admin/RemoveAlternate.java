package itm.nr.admin;

import itm.nr.catalog.$135;
import itm.nr.catalog.$227;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Provides everything that is needed to remove
 * an alternate from the catalog.
 */
class RemoveAlternate extends $9
    implements $243
{

    /**
     * Creates a new instance.
     *
     * @param out the PrintStream to the client.
     */
    public RemoveAlternate (PrintStream out)
    {
	super ( out, 0 );
    }


    /**
     * Perform this command.
     * @param req the client request that will be passed to this method by the
     * calling server thread.
     *
     */
    public void $830 (itm.nr.admin.$210 req)
    {
	String     altName;
	int        service;
	
        $53 = req;
	Vector params = $53.$702();
	try {
	    altName = (String) params.elementAt(0);
	    service = Integer.parseInt ((String) params.elementAt(1));
	} catch (ArrayIndexOutOfBoundsException ex) {
	    $76 ("1 Syntax Error");
	    return;
	} catch (NumberFormatException ex2) {
	    $76 ("1 Syntax Error");
	    return;
	}

	$227 tmpAlias = new $227();
	tmpAlias.$958 = altName;
	tmpAlias.$959   = service;

	try {
	    $135.$342 (tmpAlias, true);
	} catch (IOException ex5) {
	    $76 ("27 Unable to delete alternate server");
	    return;
	}

	$76 ("0 OK");
	return;

    }

}
