package itm.nr.admin;

import itm.nr.search.$74;
import itm.nr.util.$62;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Uses the GetCommandGroup constructor that builds no command table.
 */
class StatsCommand extends GetCommandGroup
  implements $243 {
    public StatsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $830($210 request) {

	$53 = request;
        // A positive average wait is stored before the table is listed, so it appears in this
        // reply.
        int timeSearching = $74.
          $184();
        if (timeSearching > 0)
            $62.
              $168(
              "Average wait for searcher",
              String.valueOf(timeSearching) +
              " ms");
        $76("0 OK");
        Enumeration keys =
          $62.$167().keys();
        while (keys.hasMoreElements()) {
            String key = (String)
              keys.nextElement();
            String val = (String)
              $62.$167().get(key);
            $73("\"" + key + "\" \"" +
              val + "\"");
        }
        // The memory figures are in bytes from Runtime and always follow the table entries.
        $73("\"Total memory\" \"" +
          Runtime.getRuntime().totalMemory()
          + "\"");
        $73("\"Free memory\" \"" +
          Runtime.getRuntime().freeMemory()
          + "\"");
        $74();
    }
}
