/*
 * Lists the type-to-template pairs stored for one index, one pair per line.
 */
package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This command returns the formats of a selected index.
 */
class GetCommand extends ContentsCommands implements Command {
    public GetCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command. The single argument is the name
         * of the index.
         * 
         * @see itm.nr.catalog.FormatTemplateCatalog
         */
    public void execute(NrcpRequest request) {
        this.request = request;
        Vector args = request.getArgs();
        String indexName = null;

        try {
            // Only the first argument is read and extra ones are ignored. With no argument the
            // reply is a syntax error followed by sendEnd.
            indexName = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            sendEnd();
            return;
        }

        // OK is sent before the lookup, so an unknown index or a read failure still answers "0 OK"
        // with an empty list.
        sendStatus("0 OK");

        Hashtable formats = null;

        try {
            formats = FormatTemplateCatalog.loadFormat(indexName);
        } catch (ItemNotFoundException e) {
            sendEnd();
            return;
        } catch (IOException e) {
            sendEnd();
            return;
        }

        Enumeration keys = formats.keys();
        String key = null;

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            // Each line is the key, a space and the value in double quotes, e.g. key html with
            // value page.tpl gives html "page.tpl". The value is not escaped.
            sendLine(key + " \"" + formats.get(key) + "\"");
        }

        sendEnd();
    }

}
