/*
 * Handles a statistics request. When LoadMonitor.averageWaitMs() is positive, it is stored in
 * Statistics as "Average wait for searcher"; a wait of 12 becomes "12 ms". After "0 OK", every
 * Statistics key and value is sent as a quoted pair, followed by the JVM's total and free memory
 * in bytes and then sendEnd().
 */
package itm.nr.admin;

import itm.nr.search.LoadMonitor;
import itm.nr.util.Statistics;

import java.io.PrintStream;
import java.util.Enumeration;

class StatsCommand extends GetCommandGroup
  implements Command {
    public StatsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {

	this.request = request;
        int timeSearching = LoadMonitor.
          averageWaitMs();
        // A wait of zero or less is not written, so this call never stores a "0 ms" entry.
        if (timeSearching > 0)
            Statistics.
              put(
              "Average wait for searcher",
              String.valueOf(timeSearching) +
              " ms");
        sendStatus("0 OK");
        Enumeration keys =
          Statistics.getValues().keys();
        while (keys.hasMoreElements()) {
            String key = (String)
              keys.nextElement();
            String val = (String)
              Statistics.getValues().get(key);
            sendLine("\"" + key + "\" \"" +
              val + "\"");
        }
        sendLine("\"Total memory\" \"" +
          Runtime.getRuntime().totalMemory()
          + "\"");
        sendLine("\"Free memory\" \"" +
          Runtime.getRuntime().freeMemory()
          + "\"");
        sendEnd();
    }
}
