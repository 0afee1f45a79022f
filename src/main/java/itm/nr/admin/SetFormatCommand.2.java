package itm.nr.admin;

import itm.nr.catalog.$285;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * This command assigns the format template of type to the specified index.
 * 
 */

class SetFormatCommand extends UrlServerCommands implements $114 {
    /**
         * Creates a new SetFormatCommand
         */
    public SetFormatCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method executes the command. The arguments are the index, the type,
         * and the template.
         */
    public void $333($165 request) {
        this.$1335 = request;
        Vector args = this.$1335.$547();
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
            $892("1 Syntax Error");
            return;
        }

        try {
            // IOException answers 21 and ItemNotFoundException answers 22. OK is sent only after
            // the template was set.
            $285.$1046(indexName, type, template);
        } catch (IOException e) {
            $892("21 Unable to set format template");
            return;
        } catch (ItemNotFoundException e) {
            $892("22 Format template does not exist");
            return;
        }

        $892("0 OK");
    }

}
