package itm.nr.admin;

import itm.nr.util.Config;
import itm.nr.util.ServerHelper;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SERVER_PROP RELOAD: writes the values staged by SET to the configuration file and restarts the
 * service that reads them, as the server does when it reloads its properties.
 */
class ReloadConfigCommand extends ConfigCommands implements Command {

	public ReloadConfigCommand(PrintStream out) {
		super(out, 0);
	}

	public void execute(NrcpRequest request) {
		this.request = request;
		try {
			Config.commit();
		} catch (IOException e) {
			sendStatus("7 Unable to save properties");
			return;
		}
		ServerHelper.restartServer();
		sendStatus("0 OK");
	}
}
