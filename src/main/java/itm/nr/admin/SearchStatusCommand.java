/*
 * Answers searchStatus with OK, then one data line of T or F saying whether Search is enabled,
 * then END.
 */
package itm.nr.admin;

import itm.nr.search.Search;

import java.io.PrintStream;

/**
 * Implements searchStatus
 */
class SearchStatusCommand extends StatusCommand implements MessageHandler {

    public SearchStatusCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(Message request) {
        this.request = request;
        sendStatus(ResponseCodes.OK);
        if (Search.isEnabled()) sendLine("T");
        else sendLine("F");
        sendEnd();
    }
}
