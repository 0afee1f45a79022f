package itm.nr.admin;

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
public class DatabaseCommand extends CommandDispatcher {
	/**
	 * Constructor.
	 *
	 * @param out the output stream to write to
	 */
	public DatabaseCommand(PrintStream out) {
		super(out);
		super.commands = new Hashtable<String, Command>();
		// Register with the superclass so that the superclass
		// can handle the actual subcommands that the DATABASE
		// command has. Instances of the appropriate classes are
		// created and added here.
		super.commands.put("CREATE", new CreateCommand(out));
		super.commands.put("CLONE", new CloneIndexCommand(out));
		super.commands.put("RENAME", new RenameIndexCommand(out));
		super.commands.put("GET_PATH", new GetIndexPathCommand(out));
                super.commands.put("DELETE", new DeleteIndexCommand(out));
		super.commands.put("GET_CATALOG", new ListCatalogsCommand(out));
		super.commands.put("GET_STATE", new IndexCountCommand(out));
		super.commands.put("GET_ACTIVE", new CatalogNameCommand(out));
                super.commands.put("GET_INVERTING",new GetInvertingCommand(out));
		super.commands.put("GET_INFO", new ShowCatalogCommand(out));
		super.commands.put("ACTIVATE", new ActivateCommand(out));
		super.commands.put("DEACTIVATE", new ResetSearchCommand(out));
		super.commands.put("GET_COMMENT", new GetIndexValueCommand(out));
		super.commands.put("SET_COMMENT", new IndexSettingCommand(out));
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
