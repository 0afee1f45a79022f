package itm.nr.admin;

import java.io.PrintStream;

/**
 * This command does nothing and merely returns "0 OK".
 * 
 */

class NoOpCommand extends AdminProcessor implements Command {
    /**
         * Creates a new NoOpCommand
         */
    public NoOpCommand(PrintStream stream, int port) {
        super(stream, port, "");
    }

    /**
     * Arguments are ignored. The reply is always a single "0 OK" with no list.
     */
    public void execute(NrcpRequest request) {
        this.request = request;
        sendStatus("0 OK");
    }

}
