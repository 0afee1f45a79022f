package itm.nr.admin;

import java.io.PrintStream;

class CatalogNameCommand extends $80
  implements $114 {
    public CatalogNameCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $333($165 request) {
		$1335 = request;
        String name = itm.nr.catalog.$253.
          $949();
        $892("0 OK");
        // An empty name answers OK with no name line.
        if (name.length() > 0)
            $889("\"" + name + "\"");
        $890();
    }
}
