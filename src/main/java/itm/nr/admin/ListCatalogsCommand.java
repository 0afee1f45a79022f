package itm.nr.admin;

import java.io.PrintStream;
import java.util.Vector;

class ListCatalogsCommand extends $80
  implements $114 {
    public ListCatalogsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $333($165 request) {
		$1335 = request;
        // "0 OK" is sent before the list, so an empty catalog list still answers OK.
        $892("0 OK");
        Vector names = itm.nr.catalog.$253.
          $936();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // Null names and names starting with "$" are left out.
            if (name != null && !name.startsWith("$"))
                $889("\"" + name + "\"");
        }
        $890();
    }
}
