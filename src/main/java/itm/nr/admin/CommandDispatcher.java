package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Receives incoming requests and executes the corresponding commands.
 */
public class CommandDispatcher implements RequestProcessor {

    /**
     *  Request being processed.
     */
    protected Request request;

    /**
     * Hash table of supported commands.
     */
    protected Hashtable commands;

    /**
     * Stream for sending responses.
     */
    private PrintStream out;

    public CommandDispatcher(PrintStream out) {
        this.out = out;
    }

    /**
     * The commands table must be filled by a subclass before process is called.
     */
    public void process(Request request) {
        this.request = request;
        Command command = (Command)commands.get(this.request.getCommandName());
        // Unknown command names get SYNTAX_ERROR, not NOT_SUPPORTED.
        if (command == null) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        }
        command.execute(this.request);
    }

    public boolean isAvailable(Request request) {
        return(true);
    }

    public boolean isAllowed(Request request) {
        return(true);
    }

    /**
     * Status lines use the static Request.getResponseId(). Data lines use the current request's
     * id.
     */
    protected void sendStatus(String code) {
        this.out.println(new StringBuffer().append(Request.getResponseId()).append(" ")
                                           .append(code).toString());
    }

    protected void sendLine(String line) {
        this.out.println(new StringBuffer().append(request.getId()).append(" ")
                                           .append(line).toString());
    }

    /**
     * END carries no id prefix.
     */
    protected void sendEnd() {
        this.out.println("END");
    }
}
