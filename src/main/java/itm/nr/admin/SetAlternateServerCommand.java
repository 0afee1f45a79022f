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
     * Expects six arguments: address, port, createPort, deletePort, listPort and an erase flag.
     * Only "T" sets the flag.
     */
    public void execute(NrcpRequest request) {
        this.request = request;
        boolean erasePassword = false;
        AltServer server;
        Vector arguments = this.request.getArgs();
        String address;
        int port, createPort, deletePort, listPort;
        try {
            address = (String)arguments.elementAt(0);
            // Ports are parsed but never range-checked. Any integer is accepted.
            port = Integer.parseInt((String)arguments.elementAt(1));
            createPort = Integer.parseInt((String)arguments.elementAt(2));
            deletePort = Integer.parseInt((String)arguments.elementAt(3));
            listPort = Integer.parseInt((String)arguments.elementAt(4));
            if (((String)arguments.elementAt(5)).equals("T")) erasePassword = true;
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        } catch (NumberFormatException e) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        }
        server = new AltServer(address, port, createPort, deletePort, listPort,
                                     erasePassword);
        try {
            AltServerCatalog.saveAltServer(server, false);
        } catch (IOException e) {
            sendStatus(ResponseCodes.UNABLE_TO_SET_ALTERNATE_SERVER);
            return;
        }
        sendStatus(ResponseCodes.OK);
    }
}
