package itm.nr.admin;

import itm.nr.url.$4;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * This command is used to set the Url mapping of a catalog. The arguments are
 * the URL and the directory it maps to.
 */
class SetMapCommand extends AdminCommand implements AdminCommandInterface {
    /**
         * Creates a new SetMapCommand
         */
    public SetMapCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command.
         */
    public void execute(AdminRequest request) {
        $53 = request;
        Vector args = $53.$702();
        String url = null;
        File dir = null;

        try {
            // Both arguments pass through $4.$12. new URL() only checks the form, its result is
            // discarded and no connection is made.
            url = $4.$12((String) args.elementAt(0));
            new URL(url);
            dir = new File($4.$12((String) args.elementAt(1)));
        } catch (ArrayIndexOutOfBoundsException e) {
            $76("1 Syntax Error");
            return;
        } catch (MalformedURLException e) {
            $76("1 Syntax Error");
            return;
        }

        // does this directory exist?
        if (!dir.isDirectory() || !dir.exists()) {
            $76("25 Invalid directory");
            return;
        }

        try {
            // An IOException while storing the mapping answers "26 Unable to set map".
            AdminCommand.$4(url, dir.toString());
        } catch (IOException e) {
            $76("26 Unable to set map");
            return;
        }

        $76("0 OK");
    }

}
