package itm.nr.admin;

import java.io.PrintStream;

/**
 * ADMIN GET_VERSION: answers OK, then the admin service's version as a data line.
 */
class GetVersionCommand extends AdminProcessor implements Command {

    public GetVersionCommand(PrintStream stream, int port) {
        super(stream, port, "");
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        sendStatus("0 OK");
        sendLine("\"" + AdminService.version() + "\"");
        sendEnd();
    }
}
