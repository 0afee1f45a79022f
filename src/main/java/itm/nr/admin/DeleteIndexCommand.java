package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class DeleteIndexCommand extends $80
  implements $114 {
    public DeleteIndexCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $333($165 request) {
		$1335 = request;
        Vector args = $1335.$547();
        String name;
        try {
            name = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            $892("1 Syntax Error");
            return;
        }
        // Use the resolved name when it refers to a known NRindex
        try {
            // If anything here throws, name keeps its given value and the lookup below reports the
            // error.
            String fullPath = itm.nr.catalog.
              $253.$948(name);
            itm.nr.catalog.$253.
              $951(fullPath);
            name = fullPath;
        } catch (Exception e) { }
        int status;
        try {
            status =
              itm.nr.catalog.$253.
              $951(name);
            // Status 2 or 4 refuses deletion, and any other status goes ahead. The entry is
            // removed before $356.$1274 gets the same name.
            if (status == 2) {
                $892("5 Indexing in progress");
                return;
            }
            if (status == 4) {
                $892("14 Cannot delete active NRindex");
                return;
            }
            itm.nr.catalog.$253.$952(name);
            $356.$1274(name);
        } catch (ItemNotFoundException e) {
            $892("12 No such NRindex");
            return;
        } catch (IOException e) {
            $892("12 No such NRindex");
            return;
        }
        $892("0 OK");
    }
}
