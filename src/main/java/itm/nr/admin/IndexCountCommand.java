package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The command for reporting the build state of an NRindex.
 */
class IndexCountCommand extends $80 implements $114
{
    public IndexCountCommand(PrintStream out)
    {
        super(out, 0);
    }

    /**
     * Executes the command.
     *
     * @param msg client-provided information
     */
    public void $333($165 msg)
    {
        $1335 = msg;
	String name;

        Vector args = $1335.$547();

        try
          {
            name = (String)args.elementAt(0);
          }
        catch (ArrayIndexOutOfBoundsException arre)
          { $892(Responses.SYNTAX_ERROR);  $890();   return; }

        // prefer the clone of the NRindex if one exists
        try
          {
	    // Any exception, including the case where no clone exists, leaves the original name in
	    // use. While the active index is being rebuilt, this reports the clone's state.
	    String cloneName = $253.$948 (name);
	    $253.$951 (cloneName);
	    name = cloneName;
	  }
        catch (Exception e) { }

	int state;

        try
          {
	    state = $253.$951 (name);
	  }
        catch (ItemNotFoundException infe)
          { $892(Responses.NO_SUCH_INDEX);  $890();   return; }
        catch (IOException ioe)
          { $892(Responses.NO_SUCH_INDEX);  $890();   return; }

        $892(Responses.OK);
	// The state code is sent as a decimal number on its own line after OK.
	$889(String.valueOf (state));
        $890();
    }
}
