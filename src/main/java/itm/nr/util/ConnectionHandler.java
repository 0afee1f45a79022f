package itm.nr.util;

import java.net.Socket;

/**
 * One of these handles a socket that is passed to it after connected on a
 * port on the local machine.
 */
public interface ConnectionHandler {

/**
 * Called when a socket has been accepted on a server port.
 * @param port the number of the server port that the socket is connected to
 * @param socket the socket that is connected
 */
    public void handle(int port, Socket socket);

}
