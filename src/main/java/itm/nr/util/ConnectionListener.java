package itm.nr.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Object for listening for socket connections on a port.
 */
public class ConnectionListener extends Thread {

    private int port;
    private ConnectionHandler handler;

    private ServerSocket serverSocket;

/**
 * Constructs a socket listener.
 * @param port the server port to listen to
 * @param handler the handling object called when a new socket is connected
 * @param priority the priority for the thread
 */
    public ConnectionListener(final int port, final ConnectionHandler handler,
            final int priority) throws IOException {

        this.port = port;
        // Binding happens in the constructor, so a port already in use throws here, before the
        // thread starts.
        serverSocket = new ServerSocket(this.port);
        this.handler = handler;

        setPriority(priority);

        start();
    }

    public void run() {
        while (true) {
            Socket socket = null;
            try {
                socket = serverSocket.accept();
            } catch (IOException x) {
                // An accept failure is logged and listening continues; the loop never ends.
                Log.log(toString(), x, null);
                continue;
            }

            // The handler runs on this thread, so no further connection is accepted until it
            // returns.
            handler.handle(port, socket);
        }
    }

}
