/*
 * Answers SetProp by passing the first two arguments to Settings.setProperty as name and value.
 * Fewer than two arguments gives a syntax error, an unknown name gives the unknown-property
 * status, and success gives OK.
 */
package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Settings;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements SetProp
 */
class SetPropertyCommand extends PropertyCommand implements MessageHandler {

    public SetPropertyCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(Message request) {
        this.request = request;
        String name, value;
        Vector arguments = this.request.getArguments();
        try {
            name = (String)arguments.elementAt(0);
            // Any arguments after the second are ignored.
            value = (String)arguments.elementAt(1);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus(ResponseCodes.SYNTAX_ERROR);
            return;
        }
        try {
            Settings.setProperty(name, value);
        } catch (ItemNotFoundException e) {
            sendStatus(ResponseCodes.UNKNOWN_PROPERTY);
            return;
        }
        sendStatus(ResponseCodes.OK);
    }
}
