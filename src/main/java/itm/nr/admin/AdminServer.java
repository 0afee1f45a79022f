package itm.nr.admin;

import itm.nr.util.PropertyFile;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * NRS Admin server.
 */
public class AdminServer extends CommandServer {
  
  /**
   * The path of the Help.cat file, relative to the NRS root directory.
   */
  private static final String HELP_CATALOG_PATH =
    new StringBuffer("etc").append('/').
    append("Help.cat").toString();
  
  /**
   * Constructs a new admin server that handles the GET command.
   * 
   * @param out PrintStream to which debugging output is sent
   */
  public AdminServer(PrintStream out) {
    super(out);
    // Each server gets its own command table, and only GET is registered in it.
    commands = new Hashtable();
    commands.put("GET", new GetCommand(out));
  }
  
  /**
   * Constructs a new admin server without registering any commands.
   * @param out PrintStream to which debugging output is sent
   */
  public AdminServer(PrintStream out, int CAPABILITY) {
    // Registers no commands; the second argument is not stored.
    super(out);
  }
  
  // looks up the help text for a key in Help.cat, falling back to the DEFAULT entry
  protected String getHelp(String key) throws IOException {
    PropertyFile catFile = new PropertyFile();
    String catalog = HELP_CATALOG_PATH;
    // Help.cat is reread on every call, so edits take effect without a restart. Load failures
    // propagate to the caller.
    catFile.load(catalog);
    String hlp = (String)catFile.get(key);
    if (hlp != null) {
      hlp = hlp.trim();
      // A key whose text is blank after trimming counts as missing. The DEFAULT entry answers
      // instead, and that entry may itself be null.
      if (hlp.length() != 0) return hlp;
    }
    return (String)catFile.get("DEFAULT");
  }
}
