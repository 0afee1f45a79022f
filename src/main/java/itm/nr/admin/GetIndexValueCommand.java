package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class GetIndexValueCommand extends $80
  implements $114 {
    public GetIndexValueCommand(PrintStream stream) {
        super(stream, 0);
    }
    /**
     * Every exit, errors included, calls $890() after its status line.
     */
    public void $333($165 request) {
		$1335 = request;
        Vector args = $1335.$547();
        String name;
        try {
            name = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            $892("1 Syntax Error");
            $890();
            return;
        }
        // Use the resolved name when it refers to a known NRindex
        try {
            // If anything here throws, the name is kept as given and the lookup below decides the
            // reply.
            String fullPath = itm.nr.catalog.
              $253.$948(name);
            itm.nr.catalog.$253.
              $951(fullPath);
            name = fullPath;
        } catch (Exception e) { }
        String value;
        try {
            value = itm.nr.catalog.$253.
              $939(name);
        } catch (ItemNotFoundException e) {
            $892("12 No such NRindex");
            $890();
            return;
        } catch (IOException e) {
            $892("12 No such NRindex");
            $890();
            return;
        }
        $892("0 OK");
        // A null value still answers "0 OK", with no value line. Otherwise the value is sent in
        // double quotes.
        if (value != null)
            $889("\"" + value + "\"");
        $890();
    }
}
