/*
 * Stores the request in $53, passes "0 OK" to $76 and the current Date, formatted by $72.$172, to
 * $73, then calls $74.
 */
package itm.nr.admin;

import java.io.PrintStream;
import java.util.Date;

class DateCommand extends $207
  implements $243 {
    public DateCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $830($210 request) {
		$53 = request;
        $76("0 OK");
        Date d = new Date();
        $73($72.$172(d));
        $74();
    }
}
