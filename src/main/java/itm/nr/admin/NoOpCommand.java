package itm.nr.admin;

import java.io.PrintStream;

/**
 * This command does nothing and merely returns "0 OK".
 * 
 */

class NoOpCommand extends $129 implements $114 {
    /**
         * Creates a new NoOpCommand
         */
    public NoOpCommand(PrintStream stream, int level) {
        super(stream, level, "");
    }

    /**
     * Arguments are ignored. The reply is always a single "0 OK" with no list.
     */
    public void $333($165 request) {
        this.$1335 = request;
        $892("0 OK");
    }

}
