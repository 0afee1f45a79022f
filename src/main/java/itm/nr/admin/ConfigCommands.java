package itm.nr.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Implements commands that can be used to view, change and reload the
 * index-specific configuration.
 */
public class ConfigCommands extends CommandDispatcher
{
	/**
	 * Initializes the class to dispatch NRCP requests on the given print stream.
	 * The constructor defines the a list of commands as (command, object)
	 * pairs in a hashtable from which the command handler can find them.
	 * <p>
	 * The hashtable is declared in the superclass
	 * {@link itm.nr.admin.CommandDispatcher}, so all command dispatchers work
	 * identical.
	 *
	 * @param out the print stream to use for command results
	 */
	public ConfigCommands(PrintStream out)
	{
		super(out);

		// Each instance gets a fresh table with the GET, SET and RELOAD commands.
		super.commands = new Hashtable();
		super.commands.put(
				"GET", new ListPropertyValuesCommand(out));
		super.commands.put(
				"SET", new SetPropertyCommand(out));
		super.commands.put(
				"RELOAD", new ReloadConfigCommand(out));
	}

	/**
	 * A constructor that initializes the super class without commands.
	 *
	 * @param out the print stream to use for command results
	 * @param dummy a dummy int
	 */
	public ConfigCommands(PrintStream out, int dummy)
	{
		// No commands are registered. The int only selects this constructor.
		super(out);
	}
}
