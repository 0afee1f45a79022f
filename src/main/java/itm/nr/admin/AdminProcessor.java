package itm.nr.admin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * This class is the processor for the administrative subcommands.
 *
 * It "registers" the following subcommands:<br>
 * 		LOGIN<br>
 * 		GET_VERSION<br>
 * 		PING<br>
 * 		PASSWORD<br>
 * 		SHUTDOWN
 */
public class AdminProcessor extends CommandDispatcher {
	/**
	 * Default name for this class as it appears in logs.
	 */
	public static final String NAME = "nradmin";
	/**
	 * Subcommand name.
	 */
	private static final String PING = "PING",
			LOGIN = "LOGIN",
			GET_VERSION = "GET_VERSION",
			PASSWORD = "PASSWORD",
			PASSWORD_FILE = "Password";
	/**
	 * Port number associated with this particular login.
	 */
	protected int port;
	/**
	 * Constructor.  Registers the subcommands.
	 *
	 * @param out the stream to write to
	 * @param port the port number for the connection
	 */
	public AdminProcessor(PrintStream out, int port) {
		super(out);
		this.port = port;
		
		commands = new Hashtable<>();
		commands.put(LOGIN, new LoginCommand(out, port));
		commands.put(GET_VERSION, new GetVersionCommand(out, port));
		commands.put(PASSWORD, new SetPassword(out, port));
		commands.put(PING, new NoOpCommand(out, port));
		commands.put("SHUTDOWN", new ShutdownCommand(out, port));
	}
	/**
	 * Constructor for subclasses.  Registers no subcommands.
	 *
	 * @param out the stream to write to
	 * @param port the port number for the connection
	 * @param encoding not used
	 */
	public AdminProcessor(PrintStream out, int port, String encoding) {
		super(out);
		this.port = port;
	}
	/**
	 * Whether an administrator has to be logged in to perform
	 * a particular command.  All commands except PING, LOGIN
	 * and GET_VERSION require a login.
	 *
	 * @param p the command to check for requiring administrative
	 * 	access
	 * @return true if the administrator must be logged in to
	 * 	execute the specified command
	 */
	public boolean requiresAdmin(NrcpRequest p) {
		if (!p.getReceiver().equals(PING) &&
				!p.getReceiver().equals(LOGIN) &&
				!p.getReceiver().equals(GET_VERSION))
			return true;
		return false;
	}
	/**
	 * Checks to see whether the administrator must have a
	 * password to perform the specified command.
	 * All commands except PING, LOGIN and PASSWORD
	 * require a password.
	 *
	 * @param p the command to check
	 * @return true if the specified command requires a password,
	 * 	false if not
	 */
	public boolean endsSession(NrcpRequest p) {
		if (!p.getReceiver().equals(PING) &&
				!p.getReceiver().equals(LOGIN) &&
				!p.getReceiver().equals(PASSWORD))
			return true;
		return false;
	}

	/**
	 * Reads the first line from a file in the etc directory.  
	 *
	 * @param filename the name of the file to read from
	 * @return the trimmed first line in filename, or an empty string
	 * 	if it cannot be read
	 */
	public static String readFirstLine(String filename) {
		FileInputStream fis;
		try {
			fis = new FileInputStream("etc" + '/' + filename);
		} catch (IOException e) {
			return "";
		}
		String t = null;
		DataInputStream file = new DataInputStream(fis);
		try { 
			if ((t = file.readLine()) != null)
				t = t.trim();
			else
				t = "";
		} catch (IOException e) {
			t = "";
		}
		try { fis.close(); } catch (IOException ignore) { }
		return t;
	}
	/**
	 * Reads the current password from the password file.
	 *
	 * @return the current password
	 * @nr.uses readFirstLine
	 */
	public static String readPassword() {
		return readFirstLine(PASSWORD_FILE);
	}
	/**
	 * Stores the specified password in the password file.
	 *
	 * @param password the password to store
	 * @throws IOException if the password file could not be opened
	 */
	protected static void writePassword(String password)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(
				"etc" + '/' + PASSWORD_FILE);
		PrintStream out = new PrintStream(fos);
		out.println(password);
		try { fos.close(); } catch (IOException ignore) { }
	}
}
