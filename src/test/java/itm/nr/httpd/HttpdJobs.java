package itm.nr.httpd;

import static itm.nr.serve.JobsInRoot.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import itm.nr.serve.JobsInRoot;
import itm.nr.util.Config;
import itm.nr.util.ConfigProperties;
import itm.nr.util.Tokenizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The http jobs over loopback sockets, run by HttpdTest in a copy of the install root: the file
 * server (HttpDaemon, GetHandler) on the temp HTML directory and the search servlet (HttpServer,
 * SearchHandler, SearchInterface). Here a plain ServerSocket answers on the search port in place
 * of the search service; it records each request line and sends the reply set by the test.
 */
public class HttpdJobs {

  private static int filePort, servletPort;
  private static ServerSocket search;
  private static Vector requests = new Vector();
  private static String reply;

  @BeforeClass public static void servers() throws Exception {
    Config.load("etc/Server.cfg");
    search = new ServerSocket(0);
    Config.setSearchPort(search.getLocalPort());
    servletPort = JobsInRoot.freePort();
    Config.setPending("NRSERVLET_PORT_HTTP", String.valueOf(servletPort));
    Config.commit();
    filePort = JobsInRoot.freePort();
    new HttpDaemon(Thread.NORM_PRIORITY, filePort, Config.getTempHtmlDir(), null);
    new HttpServer();
    Thread service = new Thread() {
      public void run() {
        try {
          while (true) {
            Socket s = search.accept();
            requests.addElement(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            new PrintStream(s.getOutputStream(), true).print(reply);
            s.close();
          }
        } catch (IOException e) {
        }
      }
    };
    service.setDaemon(true);
    service.start();
    write("temp/fruit.html", "<html><head><title>Apple</title></head><body>An Apple and a pear.</body></html>\n");
  }

  private static String read(String name) throws IOException {
    return new String(Files.readAllBytes(Paths.get(name)), "ISO-8859-1");
  }

  /** Sends a GET for the path and reads the whole answer; waits for the server to listen. */
  private static String get(int port, String path) throws Exception {
    for (int tries = 0; ; tries++) {
      try {
        Socket s = new Socket("localhost", port);
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes());
        out.flush();
        String answer = new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
        s.close();
        return answer;
      } catch (ConnectException e) {
        if (tries == 50) throw e;
        Thread.sleep(100);
      }
    }
  }

  private static String saved(String key) throws IOException {
    ConfigProperties p = new ConfigProperties();
    p.loadFile("etc/Server.cfg");
    return (String) Tokenizer.tokenize(p.getProperty(key)).elementAt(3);
  }

  /** Job 1: files by type, a directory's search.html, keywords highlighted, sorry.html for errors. */
  @Test public void fileServer() throws Exception {
    String page = get(filePort, "/search.html");
    assertTrue(page, page.startsWith("HTTP/1.0 200 OK\r\n") && page.contains("Content-type: text/html\r\n"));
    assertTrue(page.endsWith("\r\n\r\n" + read("temp/search.html")));
    assertTrue(get(filePort, "/").endsWith("\r\n\r\n" + read("temp/search.html")));
    // a client that sends nothing is dropped in time, and the next one is served
    Socket silent = new Socket("localhost", filePort);
    assertTrue(get(filePort, "/").endsWith("\r\n\r\n" + read("temp/search.html")));
    silent.close();

    String open = "<FONT SIZE=\"+2\" COLOR=\"RED\" FACE=\"HELVETICA,HELVETICA\">";
    assertTrue(get(filePort, "/fruit.html?apple+pear").endsWith("\r\n\r\n<html><head><title>Apple</title></head><body>An "
        + open + "Apple</FONT> and a " + open + "pear</FONT>.</body></html>\n"));
    // a keyword in capitals, and one that the inserted tag itself holds
    assertTrue(get(filePort, "/fruit.html?PEAR+red").endsWith("An Apple and a " + open + "pear</FONT>.</body></html>\n"));

    String sorry = "Sorry, this page is not available.";
    assertTrue(get(filePort, "/none.html").contains(sorry));
    assertTrue(get(filePort, "/none.html").endsWith("\r\n\r\n" + read("temp/sorry.html")));
    String outside = get(filePort, "/../etc/Server.cfg");
    assertTrue(outside, outside.contains(sorry) && !outside.contains("PORT_SEARCH"));
  }

  /** Job 2: the settings GET stores the highlight settings in Server.cfg and answers accentconfig.html. */
  @Test public void highlightSettings() throws Exception {
    try {
      String page = get(filePort, "/?font_size=3&font_color=BLUE&font_face=TIMES&accenting_tag=BOLD&highlighting=TRUE&file_size=5000");
      assertTrue(page, page.endsWith("\r\n\r\n" + read("temp/accentconfig.html")));
      assertEquals("+3 BLUE TIMES BOLD T 5000", saved("FONT_SIZE_REL") + " " + saved("FONT_COLOR") + " "
          + saved("FONT_FACE") + " " + saved("ACCENT_TAG") + " " + saved("HIGHLIGHT") + " " + saved("FILE_SIZE_HIGHLIGHT"));
      assertTrue(get(filePort, "/fruit.html?pear").endsWith("An Apple and a <B>pear</B>.</body></html>\n"));
    } finally {
      get(filePort, "/?font_size=2&font_color=RED&font_face=HELVETICA&accenting_tag=FONT&highlighting=FALSE&file_size=102400");
    }
  }

  /** Job 3: the servlet sends the NRSP request and answers a page, or a 301 to the single hit. */
  @Test public void searchServlet() throws Exception {
    reply = "NRSP/1.0 0 OK\nSERVER here:6010\nFREQ 3\nHITS 1 1\nURL 2  file:/a.html  135\nCONTENT An apple\nTITLE Fruit\nEND\n";
    String page = get(servletPort, "/?terms=apple+and+pear&format=RAW&scope=LOCAL&method=FIND");
    assertEquals("NRSP/1.0 FIND RAW LOCAL QUERY  \"apple\" & \"pear\"", requests.lastElement());
    assertTrue(page, page.startsWith("HTTP/1.0 200 OK\r\n"));
    assertTrue(page, page.contains("<B>Url: </B><a href=\"file:/a.html\">file:/a.html</a>")
        && page.contains("<B>Title: </B><B><a href=\"file:/a.html\">Fruit</a></B>"));

    reply = "NRSP/1.0 0 OK\nSERVER here:6010\nURL 1  http://localhost:6016/1_1_000.htm  0\nEND\n";
    page = get(servletPort, "/?terms=apple&format=SIMPLE&scope=LOCAL&method=FIND&nosort=TRUE");
    assertEquals("NRSP/1.0 FIND SIMPLE LOCAL NOSORT QUERY \"apple\"", requests.lastElement());
    assertTrue(page, page.startsWith("HTTP/1.0 301 Moved Permanently\r\n")
        && page.contains("Location: http://localhost:6016/1_1_000.htm\r\n"));
    get(servletPort, "/?terms=apple&max=5&first=1&format=SIMPLE&scope=LOCAL&method=FIND&nosort=TRUE");
    assertEquals("NRSP/1.0 FIND SIMPLE LOCAL NOSORT MAX=5 FIRST=1 QUERY \"apple\"", requests.lastElement());

    // COUNT: a reply of two lines gets the page head
    reply = "NRSP/1.0 0 OK\nSERVER here:6010\nFREQ 3\nEND\n";
    page = get(servletPort, "/?terms=apple&format=RAW&scope=LOCAL&method=COUNT");
    assertTrue(page, page.contains("<html>") && page.contains("<B>Total frequency: </B>3"));

    // CASCADE: a heading for each server and the URL line after it
    reply = "NRSP/1.0 0 OK\nSERVER localhost:6010\nURL 1  http://localhost:6016/1.htm  0\nSERVER far:6010\nURL 1  http://far/2.htm  0\nEND\n";
    page = get(servletPort, "/?terms=apple&format=SIMPLE&scope=CASCADE&method=FIND");
    assertTrue(page, page.contains("CD</FONT>") && page.contains("Url: <a href=\"http://localhost:6016/1.htm\">")
        && page.contains("Server->  far:6010") && page.contains("Url: <a href=\"http://far/2.htm\">"));
  }

  /** The servlet's pages for an invalid query, reply, no results, a failure and a wrong request. */
  @Test public void servletErrorPages() throws Exception {
    int sent = requests.size();
    assertTrue(get(servletPort, "/?terms=and+apple&format=RAW&scope=LOCAL&method=FIND").contains("Invalid Query !"));
    assertEquals(sent, requests.size());
    reply = "NRSP/1.0 1 Syntax Error\nEND\n";
    assertTrue(get(servletPort, "/?terms=apple&format=RAW&scope=LOCAL&method=FIND").contains("Invalid Response !"));
    reply = "NRSP/1.0 0 OK\nSERVER here:6010\nEND\n";
    assertTrue(get(servletPort, "/?terms=apple&format=RAW&scope=LOCAL&method=FIND").contains("could find no documents"));
    // a field whose value is only an operator word adds no field query
    assertTrue(get(servletPort, "/?terms=apple&title=and&format=RAW&scope=LOCAL&method=FIND").contains("could find no documents"));
    assertEquals("NRSP/1.0 FIND RAW LOCAL QUERY \"apple\"", requests.lastElement());
    int port = Config.getSearchPort();
    Config.setSearchPort(JobsInRoot.freePort());
    try {
      assertTrue(get(servletPort, "/?terms=apple&format=RAW&scope=LOCAL&method=FIND").contains("SearchFailure !"));
    } finally {
      Config.setSearchPort(port);
    }
    // a request without scope gets the wrong-request page, and the servlet still answers after it
    assertTrue(get(servletPort, "/?terms=apple&format=RAW&method=FIND").contains("Wrong Http Request Message!"));
    assertTrue(get(servletPort, "/?terms=apple&format=RAW&scope=LOCAL&method=FIND").contains("could find no documents"));
  }
}
