package itm.nr.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * A thread running on a connected socket.
 */
public abstract class SocketThread extends Thread {

    protected Socket socket;
    protected DataInput input;
    protected PrintStream output;

    private int timeoutMillis = 10000; // 10 seconds

/**
 * Construct a socket thread that is connected to a socket.
 * @param socket connected socket to be handled by the new thread
 */
    public SocketThread(final Socket socket) throws IOException {
        this.socket = socket;

        input = new DataLineInput(this.socket.getInputStream());
        output = new PrintStream(this.socket.getOutputStream());
    }

/**
 * Construct a socket thread that will handle a socket connected to the
 * given host.
 * @param host host name
 * @param port port address to communicate on
 * @param connectTimeoutSeconds passed on to the connector
 * @param priority passed on to the connector
 * @throws IOException if no connection could be made
 */
    public SocketThread(final String host, final int port,
            final int connectTimeoutSeconds, final int priority)
            throws IOException {
        // The ConnectionMaker works on its own thread; it is polled every 100 ms, so this constructor
        // blocks for the whole connect attempt.
        final ConnectionMaker connector = new ConnectionMaker(host, port,
                connectTimeoutSeconds, priority);
        while (connector.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException x) {
            }
            Thread.yield();
        }
        // A null socket once the connector has finished means every attempt failed.
        socket = connector.getSocket();

        if (socket == null)
            throw new IOException("Unable to connect to " + host + " "
                    + port);

        // If the streams cannot be obtained, the socket is closed before the exception propagates,
        // so a failed constructor leaves nothing open.
        try {
            input = new DataLineInput(socket.getInputStream());
            output = new PrintStream(socket.getOutputStream());
        } catch (IOException x) {
            try {
                socket.close();
            } catch (IOException y) {
            }
            throw x;
        }
    }

/**
 * Sets the time waited before the output is flushed and closed.
 * @param seconds number of seconds to wait before closing the output
 */
    public void setTimeoutSeconds(final int seconds) {
        // Zero or negative seconds make close skip the wait.
        timeoutMillis = seconds * 1000;
    }

    public void finalize() {
        // Runs close on the finalizer thread without the wait.
        timeoutMillis = 0;
        close();
    }

    /**
     * Waits timeoutMillis before flushing and closing output, blocking the caller that long.
     * output becomes null so a second call skips the wait; the socket is closed on every call.
     */
    protected void close() {
        if (output != null) {
            if (timeoutMillis > 0)
                try {
                    Thread.sleep(timeoutMillis);
                } catch (InterruptedException x) {
                }
            output.flush();
            output.close();
            output = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException x) {
            }
        }

    }

}
