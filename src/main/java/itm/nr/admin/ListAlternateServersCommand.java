/*
 * Answers listAltServers with OK, then one data line for each server read from AltServerCatalog,
 * then END.
 */
package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements listAltServers
 */
class ListAlternateServersCommand extends RecordCommands implements Command {

    public ListAlternateServersCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        Vector servers;
        // OK is sent before the read, so a read failure still produces OK followed directly by
        // END, with no server lines.
        sendStatus(ResponseCodes.OK);
        try {
            servers = AltServerCatalog.readAltServers();
        } catch (IOException e) {
            sendEnd();
            return;
        }
        for (int i = 0; i < servers.size(); i++) {
            sendLine(((AltServer)servers.elementAt(i)).toString());
        }
        sendEnd();
    }
}
