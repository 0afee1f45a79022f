package itm.nr.admin;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin verbs as a client sends them: each line goes over a socket to the AdminService, whose
 * AdminConnection picks the group by the first word. Run by AdminTest in a copy of the install
 * root. One connection logs in for all tests; ADMIN opens a second one for the login rules.
 */
public class AdminJobs {

  static final String OK = "NRCP/1.0 0 OK";
  static Client admin, second;

  static class Client {
    Socket socket;
    PrintStream out;
    BufferedReader in;

    Client(int port) throws Exception {
      socket = new Socket("127.0.0.1", port);
      out = new PrintStream(socket.getOutputStream(), true);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    /** Sends a line and returns the status line. */
    String call(String line) throws Exception {
      out.println("NRCP/1.0 " + line);
      return in.readLine();
    }

    /** Sends a line that answers a list; returns the status line and the data lines to END. */
    Vector list(String line) throws Exception {
      Vector v = new Vector();
      v.addElement(call(line));
      for (String l; OK.equals(v.elementAt(0)) && !(l = in.readLine()).equals("END");)
        v.addElement(l);
      return v;
    }
  }

  @BeforeClass public static void logIn() throws Exception {
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    new AdminService(port);
    admin = new Client(port);
    // before any login every verb but PING, LOGIN and GET_VERSION is refused
    assertEquals("NRCP/1.0 4 Access denied", admin.call("ADMIN PASSWORD nradmin a b"));
    // etc/Password ships empty: the first login sets the password
    assertEquals(OK, admin.call("ADMIN LOGIN nradmin secret"));
    second = new Client(port);
  }

  @Test public void admin() throws Exception {
    Client other = second;
    assertEquals("NRCP/1.0 1 Syntax Error", other.call("ADMIN"));
    assertEquals("NRCP/1.0 2 Not supported", other.call("NOSUCH GET"));
    assertEquals(OK, other.call("ADMIN PING"));
    assertEquals("[" + OK + ", ADMIN \"1.20\"]", other.list("ADMIN GET_VERSION").toString());
    assertEquals("NRCP/1.0 4 Access denied", other.call("ADMIN LOGIN nradmin wrong"));
    assertEquals("NRCP/1.0 9 Already logged in", other.call("ADMIN LOGIN nradmin secret"));
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("ADMIN NOSUCH"));
    assertEquals("NRCP/1.0 4 Access denied", admin.call("ADMIN PASSWORD nradmin wrong new"));
    assertEquals(OK, admin.call("ADMIN PASSWORD nradmin secret better"));
    assertEquals("better", AdminProcessor.readPassword());
    assertEquals(OK, admin.call("ADMIN PASSWORD nradmin better secret"));
  }
}
