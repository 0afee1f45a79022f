package itm.nr.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * A worker thread running on a connected socket.
 */
public abstract class SocketWorker extends Thread {

    protected Socket socket;
    protected DataInput input;
    protected PrintStream output;

    private int timeoutMillis = 10000; // 10 seconds

/**
 * Construct a socket worker that is connected to a socket.
 * @param socket connected socket to be handled by the new thread
 */
    public SocketWorker(final Socket socket) throws IOException {
        // Same setup as SocketThread, but input is read through LineDataInput.
        this.socket = socket;

        input = new LineDataInput(this.socket.getInputStream());
        output = new PrintStream(this.socket.getOutputStream());
    }

/**
 * Construct a socket worker that will handle a socket connected to the
 * given host.
 * @param host host name
 * @param port port address to communicate on
 * @param connectTimeoutSeconds passed on to the connector
 * @param retries passed on to the connector
 * @throws IOException if no connection could be made
 */
    public SocketWorker(final String host, final int port,
            final int connectTimeoutSeconds, final int retries)
            throws IOException {
        // The SocketConnector runs on its own thread and is polled every 100 ms, so this
        // constructor blocks until it finishes.
        final SocketConnector connector = new SocketConnector(host, port,
                connectTimeoutSeconds, retries);
        while (connector.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException x) {
            }
            Thread.yield();
        }
        // A null socket here means every connect attempt failed.
        socket = connector.getSocket();

        if (socket == null)
            throw new IOException("Unable to connect to " + host + " " + port);

        // On stream failure the socket is closed before rethrowing, so nothing stays open.
        try {
            input = new LineDataInput(socket.getInputStream());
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
        timeoutMillis = 0;
        close();
    }

    /**
     * Sleeps timeoutMillis before flushing and closing output, blocking the caller. Nulling output
     * makes a repeat call skip the wait; the socket is closed every time.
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
