package itm.nr.admin;

import java.io.PrintStream;
import java.util.Vector;

/**
 * The command for listing the registered entries.
 */
class ListEntriesCommand extends $152 implements $114 
{
    public ListEntriesCommand(PrintStream out)
    {
        super(out, 0);
    }

    /**
     * Executes the command.  Sends one line per entry.
     *
     * @param msg client-provided information
     */
    public void $333($165 msg)
    {
        $1335 = msg;

        // Takes no arguments and always answers OK before the list.
        $892(Responses.OK);
        Vector entries = $356.$1273();
        for (int i = 0; i < entries.size(); i++) {
            $293 entry = ($293)entries.elementAt(i);
            // Fields are separated by single spaces. Only $1484 is wrapped in quotes.
            $889($222.$795(entry.$1481) +
                        " " +
                        entry.$1483 +
                        " " + 
                        "\"" + entry.$1484 + "\" " +
                        entry.$1482);
        }
        $890();
    }
}
