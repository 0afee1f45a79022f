package itm.nr.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The <code>ConnectionMaker</code> class tries to establish a TCP/IP
 * connection to a host. A socket, produced by a <code>ConnectionMaker</code>
 * object, is non-null if the connection was successful.
 */

public class ConnectionMaker extends Thread implements TimeoutListener {

  private Socket socket;
  private String host;
  private int port;
  private int timeout;

  /**
   * This constructor initializes all parameters and tries to establish
   * a TCP/IP connection. If the connection was successful, <code>socket</code>
   * is a valid reference of a socket, otherwise <code>socket</code> is
   * <code>null</code>.
   */
  public ConnectionMaker(String h, int p, int timeoutSeconds, int priority) {
    host = h;
    port = p;
    timeout = timeoutSeconds;
    setPriority(priority);
    // The thread starts inside the constructor, so getSocket returns null until run has connected.
    // It stays null for good after a failure or a timeout.
    start();
  }

  /** If the connection creation was successful a valid socket reference
      is delivered */
  public Socket getSocket() {
    return socket;
  }

  /** 
   * The run() method in the thread sets up a watchdog supervising the connection
   * attempt. If a timeout occurs <code>onTimeout()</code> is called.
   * After that it tries to open the socket to the host.
   */
  public void run() {
    TimeoutThread watchdog = null;
    // A timeout of zero or less means no watchdog, and the connect waits as long as Socket itself
    // does.
    if (timeout > 0)
      watchdog = new TimeoutThread(this, timeout, Priorities.PRIORITY_1);
    Socket s = new Socket();
    try {
      // On IOException, socket stays null. timeout counts seconds, as for the watchdog.
      s.connect(new InetSocketAddress(host, port), Math.max(timeout, 0) * 1000);
      socket = s;
    }
    catch (IOException e) {
      try { s.close(); } catch (IOException x) { }
    }
    if (watchdog != null)
      watchdog.stop();
  }

  /** This callback method is called if the watchdog signals a timeout. */
  public void onTimeout() {
    // The connect attempt is bounded by its own timeout, so socket is left null.
    Log.log(logName(), "Timeout", Log.DEBUG);
  }

  private String logName() {
    return "ConnectionMaker";
  }

}
