package itm.nr.admin;

import itm.nr.catalog.DatabaseOperations;
import itm.nr.util.ServiceHook;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * <p>This command is a container for the command handlers that handle
 * NR indexes database modification.  Database commands are used to create,
 * delete and activate databases.</p>
 *
 * <p>In particular this class is responsible for providing the command
 * handlers that will be invoked when certain subcommands of the DATABASE
 * command are invoked.</p>
 */
public class DatabaseCommand extends CommandBase
		implements DatabaseOperations,
			ServiceHook, LineReader {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public DatabaseCommand(PrintStream out) {
		super(out);
		super.subcommands = new Hashtable<String, CommandBase>();
		// Register with the superclass so that the superclass
		// can handle the actual subcommands that the DATABASE
		// command has. Instances of the appropriate classes are
		// created and added here.
		super.subcommands.put("CREATE", new CreateCommand(out));
		super.subcommands.put("CLONE", new CloneCommand(out));
                super.subcommands.put("DELETE", new DeleteCommand(out));
		super.subcommands.put("GET_CATALOG", new GetCatalogCommand(out));
		super.subcommands.put("GET_STATE", new GetStateCommand(out));
		super.subcommands.put("GET_ACTIVE", new GetActiveCommand(out));
                super.subcommands.put("GET_INVERTING",new GetInvertingCommand(out));
		super.subcommands.put("GET_INFO", new GetInfoCommand(out));
		super.subcommands.put("ACTIVATE", new ActivateCommand(out));
		super.subcommands.put("DEACTIVATE", new DeactivateCommand(out));
		super.subcommands.put("GET_COMMENT", new GetCommentCommand(out));
		super.subcommands.put("SET_COMMENT", new SetCommentCommand(out));
	}

   /**
	 * Constructor for subcommand handlers; registers no subcommands.
	 *
	 * @param out the output stream to write to
	 */
	public DatabaseCommand(PrintStream out,int n) {
		super(out);
	}
}
