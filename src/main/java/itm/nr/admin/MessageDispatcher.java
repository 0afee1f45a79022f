/*
 * Sends each Message to the MessageHandler registered under its command name. It also supplies the
 * status, data and END line writers that handlers use.
 */
package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Receives incoming requests and executes the corresponding commands.
 */
public class MessageDispatcher implements MessageProcessor {

    /**
     *  Request being processed.
     */
    protected Message request;

    /**
     * Hash table of supported commands.
     */
    protected Hashtable commands;

    /**
     * Stream for sending responses.
     */
    private PrintStream out;

    public MessageDispatcher(PrintStream out) {
        this.out = out;
    }

    /**
     * A subclass must fill commands before the first call. An unknown command name is answered
     * with a syntax error. The request is kept so that sendLine can tag data lines with its id.
     */
    public void process(Message request) {
        this.request = request;
        MessageHandler command = (MessageHandler)commands.get(this.request.getCommandName());
        if (command == null) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        }
        command.handle(this.request);
    }

    /**
     * This check and isAllowed both accept every request at this level.
     */
    public boolean isAvailable(Message request) {
        return(true);
    }

    public boolean isAllowed(Message request) {
        return(true);
    }

    /**
     * Status lines start with Message.getResponseId(), data lines with the current request's id,
     * and END has no prefix.
     */
    protected void sendStatus(String code) {
        this.out.println(new StringBuffer().append(Message.getResponseId()).append(" ")
                                           .append(code).toString());
    }

    protected void sendLine(String line) {
        this.out.println(new StringBuffer().append(request.getId()).append(" ")
                                           .append(line).toString());
    }

    protected void sendEnd() {
        this.out.println("END");
    }
}
