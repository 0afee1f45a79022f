/*
 * Handles a shutdown request by storing it and calling NRServer.shutdown(); execute itself sends
 * no status line.
 */
package itm.nr.admin;

import itm.nr.serve.NRServer;

import java.io.PrintStream;

/**
 * ShutdownCommand shuts down the server.
 */

class ShutdownCommand extends AdminProcessor implements Command  {

    public ShutdownCommand(PrintStream p, int port) {
        super(p, port, "");
    }

    public void execute(NrcpRequest m) {
        request = m;
        NRServer.shutdown();
    }
}
