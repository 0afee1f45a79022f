package itm.nr.admin;

import itm.nr.util.Config;
import itm.nr.util.Log;
import itm.nr.util.Priorities;
import itm.nr.util.SocketThread;
import itm.nr.util.TimeoutListener;
import itm.nr.util.TimeoutThread;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * <p>Represents a connection from the administrative interface to the NR server.
 * This class accepts commands for administration.</p>
 *
 * @see AdminService
 */
public class AdminConnection extends SocketThread
		implements TimeoutListener {
	/** Registers command handlers. */
	private Hashtable commands;
	/** Breaks the connection if it is no longer used. */
	private TimeoutThread idleTimer;
	/** Whether the server closed the connection because of inactivity. */
	private boolean timedOut = false;
	/** A proxied connection. */
	private ProxyConnection proxy;
	/** Our port number. */
	private int port = -1;
	private static final String ADMIN_NAME = "ADMIN";	/**
	 * Constructor.
	 *
	 * @param socket the socket to read commands from
	 * @throws IOException if the connection cannot be set up
	 */
	public AdminConnection(Socket socket)
			throws IOException {
		super(socket);
		port = socket.getPort();
		commands = new Hashtable<String, CommandDispatcher>();
		commands.put(ADMIN_NAME, new AdminProcessor(output, socket.getPort()));
		commands.put("ALT_SERVER", new RecordCommands(output));
		commands.put("DATABASE", new DatabaseCommand(output));
		commands.put("FILE", new FileMapCommand(output));
		commands.put("FORMAT", new ContentsCommands(output));
		commands.put("FIELDS", new FieldsCommand(output));
		commands.put("HELP", new Help(output));
		commands.put("INVERT", new IndexCommands(output));
		commands.put("SEARCH", new EnableCommands(output));
		commands.put("SERVER_PROP", new ConfigCommands(output));
		commands.put("SCHEDULE", new ScheduleCommand(output));
		commands.put("STAT", new GetCommandGroup(output));
		commands.put("STOP_TERM", new StopWordList(output));
		commands.put("URL", new FileListCommands(output));
		commands.put("USERFIELDS", new EntriesCommands(output));
		
		setPriority(Priorities.PRIORITY_9);
		start();
	}
	/** {@inheritDoc} */
	public void run() {
		closed:
		for (;;) {
			Thread.yield();
			
			// Wait for data
			String t;
			try {
				t = input.readLine();
			} catch (IOException e) {
				break closed;
			}
			if (t == null || t.length() == 0) {
				break;
			}
			if (t.equals("null")) {
				break;
			}
			if (idleTimer != null) {
				idleTimer.stop();
				idleTimer = null;
			}
			if (Config.getAdminConnTimeoutSecs() > 0)
				idleTimer = new TimeoutThread(this,
						Config.getAdminConnTimeoutSecs(),
						Priorities.PRIORITY_1);
			
			log(t, 2);
			
			NrcpRequest p = new NrcpRequest(t);
			if (!p.isValid()) {
				output.println(NrcpRequest.getVersion() + " " + "1 Syntax Error");
				continue closed;
			}
			
			String command = p.getSender();
			String subC = p.getReceiver();
			
			if (command.equals(ADMIN_NAME) && subC.equals("LOGOUT")) {
				log(t, 0);
				break closed;
			}
			
			
	
			CommandDispatcher handler = (CommandDispatcher) commands.get(command);
			if (handler == null) {
				output.println(NrcpRequest.getVersion() + " " + "2 Not supported");
				continue closed;
			}
			if (handler.endsSession(p))
				log(t, 0);
			if (handler.requiresAdmin(p)) {
				if (!AdminService.isActiveOn(socket.getPort())) {
					output.println(NrcpRequest.getVersion() + " " + "4 Access denied");
					log("Denying access", 0);
					continue closed;
				}
			}
			// Relay the request if it names a remote host
			if (p.getServerHost().length() > 0) {
				log("Act as proxy for " + p.getServerHost() + 
						":" + p.getServerPort(), 2);
				try {
					proxy(p.getServerHost(), p.getServerPort(), p.getRoutedLine());
				} catch (IOException e) {
					output.println(NrcpRequest.getVersion() + " " +"41 Unable to establish connection to remote server");
					logError(e, "Unable to relay request");
				}
			} else {
				if (idleTimer != null) {
					idleTimer.stop();
					idleTimer = null;
				}
				handler.execute(p);
				if (Config.getAdminConnTimeoutSecs() > 0)
					idleTimer = new TimeoutThread(this,
							Config.getAdminConnTimeoutSecs(),
							Priorities.PRIORITY_1);
			}
		}
		
		if (idleTimer != null) {
			idleTimer.stop();
			idleTimer = null;
		}
		
		close();
	}
	/** {@inheritDoc} */
	public void onTimeout() {
		this.timedOut = true;
		log("No activity for too long", 0);
		close();
	}
	/**
	 * Override base class's close method so we can clean up
	 * proxy connections too if necessary.
	 */
	protected synchronized void close() {
		if (proxy != null) {
			if (proxy.isAlive()) {
				log("Stopping proxy connection", 2);
				proxy.close();
				proxy.stop();
			}
			proxy = null;
		}
		if (AdminService.isActiveOn(socket.getPort())) {
			log("Rolling back", 2);
			StopWordList.cleanupTemp();
			FileListCommands.deleteTempFile();
			ContentsCommands.discardTemp();
			FileMapCommand.closeMap();
			FileMapCommand.closeExt();
			AdminService.clearActive(socket.getPort());
		}
		AdminService.removeConnection(port);
		super.close();
		log("Connection closed", 0);
	}
	/**
	 * Relays a request to a remote server.  If no live
	 * connection exists to the remote server, it is created.
	 * 
	 * @param host the remote host to connect to
	 * @param port the port to connect to
	 * @param data the request data to send to the remote server
	 * @throws IOException if the connection to the remote server fails
	 */
	private void proxy(String host, int port, String data)
			throws IOException {
		if (proxy == null) {
			proxy = new ProxyConnection(host, port, output);
		} else if (!proxy.isAlive()) {
			proxy = new ProxyConnection(host, port, output);
		}
		proxy.sendLine(data);
	}

	/**
	 * Logs a message with the given logging level.
	 *
	 * @param message the message to log
	 * @param logLevel the log level
	 */
	private void log(String message, int logLevel) {
		Log.log("AdminConnection " + socket.getPort(), message, logLevel);
	}
	/**
	 * Logs an exception with a message.
	 *
	 * @param e the exception to log
	 * @param message the message to log
	 */
	private void logError(Exception e, String message) {
		Log.log("AdminConnection " + socket.getPort(), e, message);
	}
}
