package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Save URL mappings command. Saves URL mapping to disk.
 * 
 */

class SaveUrlsCommand extends $75 implements AdminCommandInterface {
    /**
         * Creates a new SaveUrlsCommand
         */
    public SaveUrlsCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void execute(AdminRequest request) {
        $53 = request;
        try {
            // Any IOException answers "38 Unable to save URL file". Otherwise the reply is "0 OK".
            $190();
        } catch (IOException e) {
            $76("38 Unable to save URL file");
            return;
        }
        $76("0 OK");
    }

}
