package itm.nr.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Object for listening for socket connections on a port.
 */
public class SocketAcceptor extends Thread {

    private int port;
    private Acceptor handler;

    private ServerSocket serverSocket;

/**
 * Constructs a socket acceptor.
 * @param port the server port to listen to
 * @param handler the handling object called when a new socket is connected
 * @param priority the priority for the thread
 */
    public SocketAcceptor(final int port, final Acceptor handler,
            final int priority) throws IOException {

        this.port = port;
        // Binds in the constructor, so a port in use throws before the thread starts.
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
                // Accept failures are logged and the loop continues; it never ends.
                Log.log(toString(), x, null);
                continue;
            }

            // onAccept runs on this thread, so the next accept waits until it returns.
            handler.onAccept(port, socket);
        }
    }

}
