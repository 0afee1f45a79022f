/*
 * Lists server items of one kind, chosen by the first request argument. Each element of the Vector
 * from $270.$975 goes to $889 as one line, and $890 closes the reply on every path.
 */
package itm.nr.admin;

import itm.nr.util.$270;

import java.io.PrintStream;
import java.util.Vector;

/**
 * The command for listing information about various items on the server.
 */
class ListCommand extends $215 implements $114 {
    public ListCommand(PrintStream out) {
        super(out, 0);
    }

    /**
     * Executes the command.
     *
     * @param msg client-provided information
     */
    public void $333($165 msg) {
        $1335 = msg;
        String type;

        Vector args = $1335.$547();

        try {
            type = (String) args.elementAt(0);
        }
        catch (ArrayIndexOutOfBoundsException arre) {
            $892(Responses.SYNTAX_ERROR);
            $890();
            return;
        }

        // The match is exact and case-sensitive, so "g" or "GA" gets SYNTAX_ERROR.
        if (!(type.equals("G") || type.equals("A") || type.equals("M") ||
            type.equals("F"))) {
            $892(Responses.SYNTAX_ERROR);
            $890();
            return;
        }


        $892(Responses.OK);
        // An empty Vector sends only OK, then $890.
        Vector list = $270.$975(type);
        for (int i=0; i<list.size(); i++) {
            $889((String)list.elementAt(i));
        }
        $890();
    }
}
