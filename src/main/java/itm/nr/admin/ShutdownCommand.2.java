package itm.nr.admin;

import itm.nr.serve.NRServer;

import java.io.PrintStream;

/**
 * This command shuts down the server.
 * 
 * @see itm.nr.serve.NRServer
 */
class ShutdownCommand extends $130 implements AdminCommandInterface {
    /**
         * Creates a new ShutdownCommand
         */
    public ShutdownCommand(PrintStream stream, int level) {
        // The level is passed through unchanged.
        super(stream, level, "");
    }

    /**
         * This method actually executes the command.
         */
    public void execute(AdminRequest request) {
        $53 = request;
        // No status line is written, so the client gets no reply from this command.
        NRServer.shutdown();
    }

}
