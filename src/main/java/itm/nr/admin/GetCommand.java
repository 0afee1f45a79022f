package itm.nr.admin;

import itm.nr.catalog.$128;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This command returns the formats of a selected index.
 */
class GetCommand extends AdminCommands implements AdminCommandInterface {
    public GetCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command. The single argument is the name
         * of the index.
         * 
         * @see itm.nr.catalog.$128
         */
    public void execute(AdminRequest request) {
        $53 = request;
        Vector args = $53.$702();
        String indexName = null;

        try {
            indexName = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A missing index argument answers "1 Syntax Error" and ends the list.
            $76("1 Syntax Error");
            $74();
            return;
        }

        // OK is sent before the lookup, so an unknown index or a read failure gives "0 OK"
        // followed by an empty list.
        $76("0 OK");

        Hashtable formats = null;

        try {
            formats = $128.$321(indexName);
        } catch (ItemNotFoundException e) {
            $74();
            return;
        } catch (IOException e) {
            $74();
            return;
        }

        Enumeration keys = formats.keys();
        String key = null;

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            // One line per format, with the value in double quotes. For example, key A with value
            // "b c" is sent as A "b c".
            $73(key + " \"" + formats.get(key) + "\"");
        }

        $74();
    }

}
