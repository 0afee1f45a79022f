package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.search.$180;

import java.io.PrintStream;

/**
 * Resets the search system. It never fails and results "0 OK".
 * 
 */
class ResetSearchCommand extends $80 implements $114 {
    /**
         * Creates a new ResetSearchCommand
         */
    public ResetSearchCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command.
         */
    public void $333($165 request) {
        this.$1335 = request;
        try {
            // The reset runs only when $943 returns true. Every exception is swallowed, so the
            // reply is always "0 OK".
            if ($253.$943("")) {
                $180.$603().$606("");
            }
        } catch (Exception e) {
        }
        $892("0 OK");
    }

}
