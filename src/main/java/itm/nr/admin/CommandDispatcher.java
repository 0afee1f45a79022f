package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Receives incoming requests and executes the corresponding commands.
 */
public class CommandDispatcher implements Command {

    /**
     *  Request being processed.
     */
    protected NrcpRequest request;

    /**
     * Hash table of supported commands.
     */
    protected Hashtable commands;

    /**
     * Stream for sending responses.
     */
    protected PrintStream out;

    public CommandDispatcher(PrintStream out) {
        this.out = out;
    }

    /**
     * The commands table must be filled by a subclass before execute is called.
     */
    public void execute(NrcpRequest request) {
        this.request = request;
        Command command = (Command)commands.get(this.request.getReceiver());
        // Unknown command names get SYNTAX_ERROR, not NOT_SUPPORTED.
        if (command == null) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        }
        command.execute(this.request);
    }

    public boolean endsSession(NrcpRequest request) {
        return(true);
    }

    public boolean requiresAdmin(NrcpRequest request) {
        return(true);
    }

    /**
     * Status lines use the static NrcpRequest.getVersion(). Data lines use the current request's
     * id.
     */
    protected void sendStatus(String code) {
        this.out.println(new StringBuffer().append(NrcpRequest.getVersion()).append(" ")
                                           .append(code).toString());
    }

    protected void sendLine(String line) {
        this.out.println(new StringBuffer().append(request.getSender()).append(" ")
                                           .append(line).toString());
    }

    /**
     * END carries no id prefix.
     */
    protected void sendEnd() {
        this.out.println("END");
    }
}
