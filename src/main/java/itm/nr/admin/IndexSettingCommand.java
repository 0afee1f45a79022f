package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class IndexSettingCommand extends $80
  implements $114 {
    public IndexSettingCommand(PrintStream stream) {
        super(stream, 0);
    }
    /**
     * Both name and setting are required, and further arguments are ignored.
     */
    public void $333($165 request) {
		$1335 = request;
        Vector args = $1335.$547();
        String name;
        String setting;
        try {
            name = (String) args.elementAt(0);
            setting = (String) args.elementAt(1);
        } catch (ArrayIndexOutOfBoundsException e) {
            $892("1 Syntax Error");
            return;
        }
        // Use the resolved name when it refers to a known NRindex
        try {
            // If any exception is thrown, the name is kept as typed, so an unresolved name still
            // reaches the setting call.
            String fullPath = itm.nr.catalog.
              $253.$948(name);
            itm.nr.catalog.$253.
              $951(fullPath);
            name = fullPath;
        } catch (Exception e) { }
        try {
            itm.nr.catalog.$253.
              $947(name, setting);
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
