package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Class to manage the reload extensions command.
 */
class ReloadExtensions extends $0
    implements $243
{
    public ReloadExtensions (PrintStream out)
    {
	super (out, 0);
    }

    /**
     * Process the reload extensions command. The server reloads its extension list from etc/Ext.lst.
     * 
     */
    public void $830 (itm.nr.admin.$210 req)
    {
	$53 = req;
	$76 ("0 OK");
	String file = "etc" + '/' + "Ext.lst";
	try {
	    $8 (file);
	} catch (IOException ex) {
	}
	$74 ();
	return;
    }
}
