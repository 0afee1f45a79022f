package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * This command assigns the format template of a type to the specified index.
 */
class SetCommand extends ContentsCommands implements Command {
    public SetCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command. The arguments are the index,
         * the type, and the template.
         */
    public void execute(NrcpRequest request) {
        this.request = request;
        Vector args = request.getArgs();
        String indexName = null;
        String type = null;
        String template = null;
        try {
            // All three arguments are required. Extra ones are ignored.
            indexName = (String) args.elementAt(0);
            type = (String) args.elementAt(1);
            template = (String) args.elementAt(2);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only a single status line is sent, with no list terminator.
            sendStatus("1 Syntax Error");
            return;
        }

        try {
            // IOException answers 21 and ItemNotFoundException answers 22. OK is sent only after
            // setFormat returns.
            FormatTemplateCatalog.setFormat(indexName, type, template);
        } catch (IOException e) {
            sendStatus("21 Unable to set format template");
            return;
        } catch (ItemNotFoundException e) {
            sendStatus("22 Format template does not exist");
            return;
        }

        sendStatus("0 OK");
    }

}
