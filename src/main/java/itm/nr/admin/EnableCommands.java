package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

//----------------------------------------------------------------------
// Class:       EnableCommands
// Description: Administration commands to enable or disable server
//              operations.
//----------------------------------------------------------------------

public class EnableCommands extends CommandDispatcher {

   
    //------------------------------------------------------------------
    // Constructor:	EnableCommands
    // Description: Creates a new instance with its command table.
    // Arguments:   PrintStream p -- output stream to admin client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public EnableCommands(PrintStream p)
    {
        // Each subcommand name maps to a handler that shares the client stream.
        super(p);
        super.commands = new Hashtable();
        super.commands.put("DISABLE", new SearchToggleCommand(p));
        super.commands.put("ENABLE", new EnableSearchCommand(p));
        super.commands.put("IS_ENABLED", new IsActive(p));
    }

    //------------------------------------------------------------------
    // Constructor: EnableCommands
    // Description: Creates a restricted version of itself.  This version
    //              bypasses the regular construction and is used as an
    //              internal helper class.
    // Arguments:   PrintStream p -- output stream to admin client
    //              int version -- a simple integer that makes this constructor
    //                             unique
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public EnableCommands(PrintStream p, int version)
    {
        // commands is left unset, so this instance cannot dispatch DISABLE, ENABLE or
        // IS_ENABLED.
        super(p);
    }
}
