package itm.nr.admin;

import itm.nr.catalog.$189;
import itm.nr.util.$251;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Defines protocol commands for dealing with NR catalogs.
 * 
 * @see itm.nr.catalog.$189
 */
public class CatalogCommands extends $246
    implements $189, $251, $94 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public CatalogCommands(PrintStream out) {
    super(out);

    super.$1336 = new Hashtable();
    super.$1336.put("CREATE", new $7(out));
    super.$1336.put("CLONE", new $159(out));
    super.$1336.put("DELETE", new $261(out));
    super.$1336.put("GET_CATALOG", new $259(out));
    super.$1336.put("GET_STATE", new $335(out));
    super.$1336.put("GET_ACTIVE", new $291(out));
    super.$1336.put("GET_INVERTING", new $201(out));
    super.$1336.put("GET_INFO", new $35(out));
    super.$1336.put("ACTIVATE", new $323(out));
    super.$1336.put("DEACTIVATE", new $61(out));
    super.$1336.put("GET_COMMENT", new $263(out));
    super.$1336.put("SET_COMMENT", new $262(out));
  } // method CatalogCommands

  /**
   * Constructor that registers no commands.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public CatalogCommands(PrintStream out, int unused) {
    super(out);
  } // method CatalogCommands

} // class CatalogCommands
