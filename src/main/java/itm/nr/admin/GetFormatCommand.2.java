/*
 * Replies with the key/value pairs from $285.$1047 for one named index, one line per pair.
 */
package itm.nr.admin;

import itm.nr.catalog.$285;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This command returns the formats of a selected index.
 * 
 */

class GetFormatCommand extends UrlServerCommands implements $114 {
    /**
         * Creates a new GetFormatCommand
         */
    public GetFormatCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void $333($165 request) {
        this.$1335 = request;
        Vector args = this.$1335.$547();
        String indexName = null;
        Hashtable formats = null;
        try {
            // If the first argument is missing, $892 receives "1 Syntax Error", then $890 is
            // called and the method returns.
            indexName = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            $892("1 Syntax Error");
            $890();
            return;
        }
        // This status goes out before the lookup, so either caught exception leads straight to
        // $890 with no lines.
        $892("0 OK");
        try {
            formats = $285.$1047(indexName);
        } catch (ItemNotFoundException e) {
            $890();
            return;
        } catch (IOException e) {
            $890();
            return;
        }

        Enumeration keys = formats.keys();
        String key = null;

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            // Each line is the key, a space, then the value in double quotes, for example html
            // "page.tpl".
            $889(key + " \"" + formats.get(key) + "\"");
        }

        $890();
    }

}
