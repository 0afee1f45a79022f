/*
 * Sends each property of the map that getMap returns for the named index as one line holding the
 * name and value.
 */
package itm.nr.admin;

import itm.nr.util.ConfigProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This command returns the properties settings of a selected index.
 */

class PropertiesCommand extends FileMapCommand implements Command {
    /**
         * Creates a new PropertiesCommand
         */
    public PropertiesCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command.
         */
    public void execute(NrcpRequest request) {
        this.request = request;
        Vector args = request.getArgs();
        String indexName = null;
        try {
            // If the index argument is missing, the reply is a syntax error, then sendEnd, and
            // nothing else.
            indexName = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            sendEnd();
            return;
        }
        // OK comes first, so an IOException in the block below cuts the listing short after it
        // rather than changing the status.
        sendStatus("0 OK");
        try {
            ConfigProperties properties = getMap(indexName);
            Enumeration names = properties.propertyNames();
            String name = null;
            String value = null;
            while (names.hasMoreElements()) {
                name = (String) names.nextElement();
                value = properties.getProperty(name);
                // Name and value are joined by one space, e.g. "depth 3".
                sendLine(name + " " + value);
            }
        } catch (IOException e) {
            // ignored, the list simply ends here
        }
        // sendEnd runs on both the full path and the cut-short path.
        sendEnd();
    }

}
