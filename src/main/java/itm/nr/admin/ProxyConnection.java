package itm.nr.admin;

import itm.nr.util.Log;
import itm.nr.util.Priorities;
import itm.nr.util.SocketThread;

import java.io.IOException;
import java.io.PrintStream;

public class ProxyConnection extends SocketThread {
    private PrintStream output;

    public ProxyConnection(String host, int port, PrintStream stream) throws IOException {
	super(host, port, 0, Priorities.PRIORITY_9);
	output = stream;
	setPriority(Priorities.PRIORITY_9);
	// The reader thread starts in the constructor, so relaying begins at once.
	this.start();
    }

    /**
     * This closes the connection if the object is collected without close having been called.
     */
    public void finalize() {
	close();
    }

    public void run() {
	String line = null;
	while (true) {
	    Thread.yield();
	    try {
		line = this.input.readLine();
	    } catch (IOException e) {
		break;
	    }
	    // Relaying stops at end of stream, at an empty line, or at the literal text "null".
	    if (line == null || line.length() == 0 || line.equals("null")) {
		break;
	    }
	    // With a null output, lines are still read but dropped.
	    if (output != null) {
		output.println(line);
	    }
	}
	this.close();
    }

    public void sendLine(String line) {
	// The line is dropped without error when super.output is null.
	if (super.output != null) {
	    super.output.println(line);
	}
    }

    /**
     * This is synchronized because both the reader thread and outside callers reach it. The
     * superclass close only runs while super.output is non-null.
     */
    public synchronized void close() {
	if (super.output != null) {
	    super.close();
	    logMessage("Connection closed", 0);
	}
    }

    // //////////////////////////////////////////////////////////////////////////
    // Private Instance Methods /
    // //////////////////////////////////////////////////////////////////////////
    private void logMessage(String message, int level) {
	Log.log("ProxyConnection " + this.socket.getPort(), message, level);
    } // end logMessage()

}
