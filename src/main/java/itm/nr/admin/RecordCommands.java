package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Defines protocol commands that perform record-level commands related to NR
 * commands.
 */
public class RecordCommands extends CommandDispatcher {
  /** "GET_ALL" command name */
  protected static final String GET_ALL_COMMAND = "GET_ALL"; 
  
  /** Indicates if "GET ALL" command is active */
  private static boolean getAllActive; 

  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public RecordCommands(PrintStream out) {
    super(out);

    commands = new Hashtable();
    commands.put("DELETE_CATALOG", new SetAltServerCommand(out));
    commands.put("GET_CATALOG", new ListAltServersCommand(out));
    commands.put("SET_CATALOG", new UnsetAltServerCommand(out));
    commands.put("DELETE", new DeleteAlternateServerCommand(out));
    commands.put("GET", new ListAlternateServersCommand(out));
    commands.put("SET", new SetAlternateServerCommand(out));
    commands.put("GET_DERIVED", new CollectAltServersCommand(out));
    commands.put(GET_ALL_COMMAND, new CollectFromAltServersCommand(out));
  } // method RecordCommands

  /**
   * Constructor that registers no commands.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public RecordCommands(PrintStream out, int unused) {
    super(out);
  } // method RecordCommands

  /**
   * Returns <code>false</code> for the "GET_ALL" command and
   * <code>true</code> for every other command.
   * 
   * @param request
   *          the request
   * @return <code>false</code> iff the request is a "GET_ALL" command
   */
  public boolean requiresAdmin(NrcpRequest request) {
    if (request.getReceiver().equals(GET_ALL_COMMAND))
      return false;
    return true;
  } //-- end of method requiresAdmin

  /**
   * Returns whether a "GET ALL" command is active.
   * 
   * @return <code>true</code> if "GET ALL" is active
   */
  protected static synchronized boolean isGetAllActive() {
    return getAllActive;
  } //-- end of method isGetAllActive

  /**
   * Sets whether a "GET ALL" command is active.
   * 
   * @param active
   *          indicates if "GET ALL" is active
   */
  protected static synchronized void setGetAllActive(boolean active) {
    getAllActive = active;
  } //-- end of method setGetAllActive

} //-- end of class RecordCommands
