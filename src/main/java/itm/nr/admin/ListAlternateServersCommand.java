package itm.nr.admin;

import itm.nr.catalog.AlternateServer;
import itm.nr.catalog.AlternateServers;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements listAltServers
 */
class ListAlternateServersCommand extends AlternateServerCommand implements Command {

    public ListAlternateServersCommand(PrintStream out) {
        super(out, 0);
    }

    /**
     * OK is sent before the list is read.
     */
    public void execute(Request request) {
        this.request = request;
        Vector servers;
        sendStatus(ResponseCodes.OK);
        try {
            servers = AlternateServers.list();
        } catch (IOException e) {
            sendEnd();
            return;
        }
        for (int i = 0; i < servers.size(); i++) {
            sendLine(((AlternateServer)servers.elementAt(i)).toString());
        }
        sendEnd();
    }
}
