package itm.nr.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketTest {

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
      public void handle(int p, Socket socket) {
        try {
          PrintStream out = new PrintStream(socket.getOutputStream(), true);
          out.println("hello on " + p);
          socket.close();
        } catch (IOException e) {
        }
      }
    }, Thread.NORM_PRIORITY);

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
}
