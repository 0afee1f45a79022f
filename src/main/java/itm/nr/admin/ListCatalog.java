package itm.nr.admin;

import itm.nr.catalog.$7;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Class to manage the catalog command.
 */
class ListCatalog extends $116
    implements $243
{
    public ListCatalog (PrintStream out)
    {
	super (out, 0);
    }

    /**
     * Process the catalog command. Sends each database name from the catalog, quoted, to the client, skipping
     * names that start with "$".
     * 
     */
    public void $830 (itm.nr.admin.$210 req)
    {
	$53 = req;
	$76 ("0 OK");
	Vector table = $7.$30();
	for (int i = 0; i < table.size(); i++) {
	    String entry = (String) table.elementAt(i);
	    if (entry != null && !entry.startsWith("$")) {
		$73 ("\"" + entry + "\"");
	    }
	}

	$74();
	return;
    }

}
