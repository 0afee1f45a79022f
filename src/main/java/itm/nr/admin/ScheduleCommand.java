package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * The SCHEDULE group: requests stored with a time and replayed by the Scheduler on the admin
 * port when that time comes. GET lists them, SET adds one (<tt>SET time type database
 * NRCP/1.0 ...</tt>), GET_TIME gives the server's time in the same time-stamp form.
 */
public class ScheduleCommand extends CommandDispatcher {

    public ScheduleCommand(PrintStream out) {
        super(out);
        commands = new Hashtable();
        commands.put("GET", new ListScheduledCommand(out));
        commands.put("SET", new ScheduleIndexCommand(out));
        commands.put("GET_TIME", new CurrentTimeCommand(out));
    }

    /**
     * Used by the subclass commands; builds no command table.
     */
    public ScheduleCommand(PrintStream out, int x) {
        super(out);
    }
}
