/*
 * When $310.$1145() returns a positive number, it is stored through $198.$670 under "Average wait
 * for searcher" with an " ms" suffix, and then "0 OK" is passed to $892. Each key and value of
 * $198.$669() goes to $889 as a pair of quoted strings. The JVM's total and free memory follow,
 * and $890 is called last.
 */
package itm.nr.admin;

import itm.nr.util.$198;

import java.io.PrintStream;
import java.util.Enumeration;

class StatisticsCommand extends $196
  implements $114 {

    public StatisticsCommand(PrintStream stream) {
        super(stream, 0);
    }
    @Override
	public void $333($165 request) {
		$1335 = request;
        int timeSearching = itm.nr.search.$310.
          $1145();
        if (timeSearching > 0)
            itm.nr.util.$198.
              $670("Average wait for searcher",
              String.valueOf(timeSearching) +
              " ms");
        $892("0 OK");
        Enumeration keys =
          $198.$669().keys();
        while (keys.hasMoreElements()) {
            String key = (String)
              keys.nextElement();
            String val = (String)
              $198.$669().get(key);
            $889("\"" + key + "\" \"" +
              val + "\"");
        }
        // Both memory figures are byte counts read from Runtime while the reply is being built.
        $889("\"Total memory\" \"" +
          Runtime.getRuntime().totalMemory()
          + "\"");
        $889("\"Free memory\" \"" +
          Runtime.getRuntime().freeMemory()
          + "\"");
        $890();
    }
}
