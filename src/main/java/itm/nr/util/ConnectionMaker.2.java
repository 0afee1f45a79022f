/*
 * Opens a TCP connection on its own thread, started by the constructor. run stores the socket only
 * when connect succeeds, so $15 returns null while connecting and after a failure. A positive
 * timeout also creates a $328 timer, which run stops once connect returns.
 */
package itm.nr.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionMaker extends Thread implements $44 {
	private Socket socket;
	private String host;
	private int port;
	private int timeout;

	public ConnectionMaker(String host, int port, int timeout, int priority) {
		super();
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.setPriority(priority);
		// start is called last so that run already sees host, port and timeout set.
		start();
	}

	public Socket $15() {
		return socket;
	}

	public void run() {
		Thread tripTimer = null;
		if (timeout > 0)
			tripTimer = new $328(this, timeout, $221.$1151);
		Socket s = new Socket();
		try {
			// timeout counts seconds, as for the timer.
			s.connect(new InetSocketAddress(host, port), Math.max(timeout, 0) * 1000);
			socket = s;
		}
		catch (IOException ioe) {
			try { s.close(); } catch (IOException x) { }
		}
		if (tripTimer != null) {
			tripTimer.stop();
		}
	}

	// Called when the connection attempt has timed out
	public void $110() {
		Log.log(logName(), "Timeout", 2);
	}

	private String logName() {
		return ("ConnectionMaker");
	}
}
