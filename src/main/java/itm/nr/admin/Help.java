package itm.nr.admin;

import itm.nr.util.ConfigProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

//----------------------------------------------------------------------
// Class:	Help
// Description: Retrieves the help text for a particular command.  The
//              text is then printed out to the client.
//----------------------------------------------------------------------

public class Help extends CommandDispatcher {
    /**
     * A relative path, resolved against the process working directory.
     */
    private static final String HELP_FILE = "etc" + '/' + "Help.cat";

    //------------------------------------------------------------------
    // Constructor: Help
    // Description: Creates a command to list the help text of an admin command.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------
    
    public Help(PrintStream p)
    {
        super(p);
        super.commands = new Hashtable();
        super.commands.put("GET", new ShowHelpCommand(p));
    }

    //------------------------------------------------------------------
    // Constructor: Help
    // Description: Creates a restricted version of itself.  This version
    //              bypasses the regular construction and is used as an
    //              internal helper class.
    // Arguments:   PrintStream p -- output stream to admin client
    //              int version -- a simple integer that makes this constructor
    //                             unique
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public Help(PrintStream p, int version)
    {
        // commands is left unset, so this instance cannot dispatch GET.
        super(p);
    }

    // Returns the help text for a command, or the DEFAULT entry if the
    // command has no text.
    protected String getHelpText(String name)
            throws IOException
    {
        // The help file is reread on every call.
        ConfigProperties helpList = new ConfigProperties();
        helpList.loadFile(HELP_FILE);

        String s = (String) helpList.get(name);
        // An entry that is blank after trimming counts as missing and falls back to the DEFAULT
        // entry.
        if (s != null)
        {
            s = s.trim();
            if (s.length() != 0) return s;
        }
        return (String) helpList.get("DEFAULT");
    }
}
