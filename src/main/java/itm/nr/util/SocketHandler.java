package itm.nr.util;

import java.net.Socket;

/**
 * Callback for one client connection; the int passed with the socket is a sequence value chosen by
 * the caller.
 */
public interface SocketHandler
{
  /**
   *	Handle incoming client connection request.
   */
  void handle( int sequence, Socket s );

}
