package itm.nr.admin;

import itm.nr.catalog.$135;
import itm.nr.catalog.$227;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * This command assigns an alt server to the selected index.
 * 
 */

class SetAltServerCommand extends $9 implements AdminCommandInterface {
    /**
         * Creates a new SetAltServerCommand
         */
    public SetAltServerCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command. The arguments are the index, the
         * host, and the port.
         */
    public void execute(AdminRequest request) {
        $53 = request;
        Vector args = $53.$702();
        String indexName = null;
        String host = null;
        int port = -1;

        try {
            indexName = (String) args.elementAt(0);
            host = (String) args.elementAt(1);
            // The port must parse as an int, otherwise the reply is "1 Syntax Error". There is no
            // range check here.
            port = Integer.parseInt((String) args.elementAt(2));
        } catch (ArrayIndexOutOfBoundsException e) {
            // Every reply from this command is a single status line with no list terminator.
            $76("1 Syntax Error");
            return;
        } catch (NumberFormatException e) {
            $76("1 Syntax Error");
            return;
        }

        $227 server = new $227();
        server.$958 = host;
        server.$959 = port;

        // this may throw IO exceptions
        try {
            // ItemNotFoundException and IOException both answer "28 Unable to set alternate
            // server".
            $135.$340(indexName, host, port, true);
        } catch (ItemNotFoundException e) {
            $76("28 Unable to set alternate server");
            return;
        } catch (IOException e) {
            $76("28 Unable to set alternate server");
            return;
        }

        $76("0 OK");
    }

}
