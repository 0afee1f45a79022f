package itm.nr.admin;

import itm.nr.serve.NRServer;

import java.io.PrintStream;

/**
 * ShutdownCommand shuts down the server.
 */

class ShutdownCommand extends $129 implements $114  {

    public ShutdownCommand(PrintStream p, int action) {
        super(p, action, "");
    }

    /**
     * No reply is sent. The server is told to shut down at once.
     */
    public void $333($165 m) {
        $1335 = m;
        NRServer.shutdown();
    }
}
