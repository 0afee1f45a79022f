package itm.nr.admin;

import java.io.PrintStream;

/**
 * This command clears the session data.
 * 
 */

class ClearSessionCommand extends $313 implements $114 {
    /**
         * Creates a new ClearSessionCommand
         */
    public ClearSessionCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command and returns "0 OK" to the
         * client.
         */
    public void $333($165 request) {
        this.$1335 = request;

        // The null check lets the command be repeated. The field ends up null either way and the
        // reply is always "0 OK".
        if ($313.$1576 != null) {
            $313.$1576.$1104();
        }
        $313.$1576 = null;
        $892("0 OK");
    }

}
