package itm.nr.admin;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

class ListParsersCommand extends $32
  implements $114 {
    public ListParsersCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $333($165 request) {
		$1335 = request;
        $892("0 OK");
        Hashtable ext =
          itm.nr.parse.$298.
          $1092();
        // Only the table's keys are sent, each quoted. Hashtable order is unspecified, so the
        // listing order can vary.
        Enumeration ex = ext.keys();

        while (ex.hasMoreElements()) {
            String key = (String)
              ex.nextElement();
            $889("\"" + key + "\"");
         }
        $890();
    }
}
