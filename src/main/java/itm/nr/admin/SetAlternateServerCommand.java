/*
 * Answers setAltServer by building an AltServer from the request arguments and saving it through
 * AltServerCatalog. Missing or non-numeric arguments give a syntax error, a failed save gives the
 * unable-to-set status, and success gives OK.
 */
package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements setAltServer
 */
class SetAlternateServerCommand extends RecordCommands implements Command {

    public SetAlternateServerCommand(PrintStream out) {
        super(out, 0);
    }

    /**
     * Expects six arguments: address, port, connectTimeout, readTimeout, watchdogTimeout and an enabled flag.
     * Only "T" sets the flag.
     */
    public void execute(NrcpRequest request) {
        this.request = request;
        boolean enabled = false;
        AltServer server;
        Vector arguments = this.request.getArgs();
        String address;
        int port, connectTimeout, readTimeout, watchdogTimeout;
        try {
            // With fewer than six arguments, elementAt throws ArrayIndexOutOfBoundsException,
            // which is reported as a syntax error. Extra arguments are ignored.
            address = (String)arguments.elementAt(0);
            // The numbers are parsed but never range-checked. Any integer is accepted.
            port = Integer.parseInt((String)arguments.elementAt(1));
            // For example, "30" parses, but "30 " or "abc" throws NumberFormatException, which is
            // also reported as a syntax error.
            connectTimeout = Integer.parseInt((String)arguments.elementAt(2));
            readTimeout = Integer.parseInt((String)arguments.elementAt(3));
            watchdogTimeout = Integer.parseInt((String)arguments.elementAt(4));
            // A flag of "t" or "true" leaves enabled false, because only the exact string "T" sets
            // it.
            if (((String)arguments.elementAt(5)).equals("T")) enabled = true;
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        } catch (NumberFormatException e) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        }
        // The server is built only after every argument has parsed, so a bad request never reaches
        // the catalog.
        server = new AltServer(address, port, connectTimeout, readTimeout, watchdogTimeout,
                                     enabled);
        try {
            AltServerCatalog.saveAltServer(server, false);
        } catch (IOException e) {
            sendStatus(ResponseCodes.UNABLE_TO_SET_ALTERNATE_SERVER);
            return;
        }
        sendStatus(ResponseCodes.OK);
    }
}
