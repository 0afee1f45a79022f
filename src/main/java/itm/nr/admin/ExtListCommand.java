package itm.nr.admin;

import itm.nr.catalog.$7;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Sends the extension list of a selected index.
 */
class ExtListCommand extends AdminCommand implements AdminCommandInterface {
    /**
         * Creates a new ExtListCommand
         */
    public ExtListCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void execute(AdminRequest request) {
        $53 = request;
        Vector args = $53.$702();
        String indexName = null;
        try {
            indexName = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            $76("1 Syntax Error");
            $74();
            return;
        }
        // look up the directory of the index
        String dir = $7.$19(indexName);
        // A null directory means the index is unknown, which answers "12 No such NRindex".
        if (dir == null) {
            $76("12 No such NRindex");
            $74();
            return;
        }

        // OK is sent before the file is read. A read failure just ends the list early.
        $76("0 OK");
        try {
            $8(dir + '/' + "Ext.lst");
        } catch (IOException e) {
            // ignored, the list simply ends here
        }
        $74();
    }

}
