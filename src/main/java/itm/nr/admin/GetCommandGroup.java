package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

public class GetCommandGroup extends CommandDispatcher {

	public GetCommandGroup(PrintStream admEnt) {
		super(admEnt);
		// Maps the command word "GET" to its handler, looked up by exact key.
		commands = new Hashtable<>();
		commands.put("GET",
		  new itm.nr.admin.StatsCommand(admEnt));
	}

	// Used by subclass commands; builds no command table.
	public GetCommandGroup(PrintStream admEnt, int unused) {
		super(admEnt);
	}

}
