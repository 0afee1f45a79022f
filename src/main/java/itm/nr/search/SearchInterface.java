package itm.nr.search;

import itm.nr.util.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The HTTP servlet's client of the search service on this machine. Each request line is sent on
 * its own connection to the search port (Config), and the reply lines, up to and including END,
 * are copied to the stream given at construction.
 */
public class SearchInterface {

  private PrintStream out;
  private InetAddress host;

  public SearchInterface(PrintStream out) throws IOException {
    this.out = out;
    this.host = InetAddress.getByName("localhost");
  }

  /**
   * Sends one NRSP request line and copies the reply lines to the stream.
   */
  public void process(String request) throws IOException {
    Socket socket = new Socket(host, Config.getSearchPort());
    try {
      PrintStream send = new PrintStream(socket.getOutputStream(), true);
      BufferedReader reply = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      send.println(request);
      String line;
      while ((line = reply.readLine()) != null) {
        out.println(line);
        if (line.equals("END"))
          break;
      }
    } finally {
      socket.close();
    }
  }
}
