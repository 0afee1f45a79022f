/*
 * Runs ConnectionListener, SocketThread and DataLineInput over loopback. A listener hands each
 * accepted socket and its port to a handler. A SocketThread subclass with an empty run acts as a
 * plain client that reads through its input field. Connects to a closed port or a full accept
 * queue must fail with an IOException, and DataLineInput must split bytes into lines.
 */
package itm.nr.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketTest {

  /**
   * Binds port 0 to get a port the system considers free, then closes the socket so the code under
   * test can bind it.
   */
  private static int freePort() throws IOException {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  @Test
  public void listenerHandsConnectionToHandlerAndClientReadsReply() throws Exception {
    int port = freePort();
    new ConnectionListener(port, new ConnectionHandler() {
      // The handler receives the listened port along with the socket, so the reply shows which
      // listener answered.
      public void handle(int p, Socket socket) {
        try {
          PrintStream out = new PrintStream(socket.getOutputStream(), true);
          out.println("hello on " + p);
          socket.close();
        } catch (IOException e) {
        }
      }
    }, Thread.NORM_PRIORITY);

    // run is empty because the test only uses the connection the constructor opens; the third
    // argument is the connect timeout in seconds.
    SocketThread client = new SocketThread("127.0.0.1", port, 5, Thread.NORM_PRIORITY) {
      public void run() {
      }
    };
    assertEquals("hello on " + port, client.input.readLine());
    client.setTimeoutSeconds(0);
    client.close();
  }

  @Test
  public void connectToClosedPortFails() throws Exception {
    int port = freePort();
    try {
      new SocketThread("127.0.0.1", port, 5, Thread.NORM_PRIORITY) {
        public void run() {
        }
      };
      fail("connected to a closed port");
    } catch (IOException e) {
      assertTrue(e.getMessage().startsWith("Unable to connect"));
    }
  }

  /**
   * A listener with a full accept queue leaves a new connect unanswered: the connect gives up
   * after its timeout (seconds); when the queue frees up within it, the connect goes through.
   */
  @Test(timeout = 30000)
  public void connectEndsAtItsTimeoutInSeconds() throws Exception {
    // The backlog is 1 and nothing calls accept, so three connects, each timing out after 500 ms
    // with failures ignored, leave the queue full.
    final ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    for (int i = 0; i < 3; i++)
      try {
        new Socket().connect(busy.getLocalSocketAddress(), 500);
      } catch (IOException e) {
      }
    long start = System.currentTimeMillis();
    try {
      new SocketThread("127.0.0.1", busy.getLocalPort(), 1, Thread.NORM_PRIORITY) {
        public void run() {
        }
      };
      fail("connected to a full queue");
    } catch (IOException e) {
    }
    // With a one-second timeout, the failed connect must end well within 10 seconds.
    assertTrue(System.currentTimeMillis() - start < 10000);

    // After 300 ms this daemon thread drains the queue, inside the second client's 5-second
    // timeout, so that connect succeeds; closing busy makes accept throw, which ends the loop.
    Thread acceptor = new Thread() {
      public void run() {
        try {
          Thread.sleep(300);
          for (;;) busy.accept();
        } catch (Exception e) {
        }
      }
    };
    acceptor.setDaemon(true);
    acceptor.start();
    SocketThread client = new SocketThread("127.0.0.1", busy.getLocalPort(), 5, Thread.NORM_PRIORITY) {
      public void run() {
      }
    };
    client.setTimeoutSeconds(0);
    client.close();
    busy.close();
  }

  /** A line ends at CR, NL or CR NL, in any mix; each byte is the char of its value. */
  @Test
  public void linesEndAtCrNlOrBoth() throws Exception {
    DataLineInput in = new DataLineInput(new ByteArrayInputStream(
        "a\r\nb\nc\rd\n\u00e9\u00ff x\nlast".getBytes("ISO-8859-1")));
    // The trailing null means readLine gives null at end of input, after a last line that has no
    // line end.
    String[] lines = { "a", "b", "c", "d", "\u00e9\u00ff x", "last", null };
    for (int i = 0; i < lines.length; i++)
      assertEquals(lines[i], in.readLine());
  }
}
