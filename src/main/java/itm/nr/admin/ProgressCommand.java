package itm.nr.admin;

import itm.nr.util.$216;

import java.io.PrintStream;

class ProgressCommand extends $144
  implements $243 {
    public ProgressCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $830($210 request) {
		$53 = request;
        $76("0 OK");
        // Both holders are filled by the call below and printed as "PROGRESS numDocs total".
        $216 numDocs = new $216();
        $216 total = new $216();
        $181.
          $562(numDocs, total);
        $73("PROGRESS " + numDocs.$905 +
          " " + total.$905);
        String msg = $181.
          $556();
        // The EXCEPTION line is sent only for a non-empty message.
        if (msg.length() != 0)
            $73("EXCEPTION \"" +
              msg + "\"");
        $74();
    }
}
