package itm.nr.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;
import itm.nr.serve.JobsInRoot;
import itm.nr.util.ConnectionHandler;
import itm.nr.util.ConnectionListener;
import itm.nr.util.Priorities;
import itm.nr.util.ServerHelper;
import itm.nr.util.Statistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Observer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search service's jobs over loopback sockets, run by SearchTest in a temporary install root
 * on SearchJobs' database. The service's expiry gate refuses every connection (no date file
 * ships), so the searches run behind it: each connection's request line goes to a
 * SearchConnection over the searcher pool, as ServerConnection hands it on past the gate.
 */
public class ServiceJobs {

  private static final String FIND = "NRSP/1.0 FIND RAW LOCAL ";
  private static String server;

  @BeforeClass public static void database() throws Exception {
    SearchJobs.database();
    server = "SERVER " + ServerHelper.getHostName() + ":6010\n";
  }

  /** The pool of the active database, as SearchState hands it to its observers. */
  private static SearcherAllocator pool(String name) throws Exception {
    final SearcherAllocator[] got = new SearcherAllocator[1];
    Observer o = (state, arg) -> got[0] = (SearcherAllocator)arg;
    SearchState.getInstance().addObserver(o);
    SearchState.getInstance().activate(name);
    SearchState.getInstance().deleteObserver(o);
    return got[0];
  }

  /** A port whose connections each send one request line to a SearchConnection over the pool. */
  private static int behindTheGate(final SearcherAllocator pool) throws IOException {
    int port = JobsInRoot.freePort();
    new ConnectionListener(port, new ConnectionHandler() {
      public void handle(int p, Socket s) {
        try {
          PrintStream out = new PrintStream(s.getOutputStream());
          String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
          new SearchConnection(s, pool, out).handleRequest(new SearchRequest(line));
          out.flush();
          s.close();
        } catch (IOException e) {
        }
      }
    }, Priorities.PRIORITY_6);
    return port;
  }

  /** Sends a request line and reads the reply up to the given number of lines or its end. */
  private static String ask(int port, String line, int lines) throws IOException {
    Socket s = new Socket("localhost", port);
    new PrintStream(s.getOutputStream(), true).println(line);
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
    StringBuffer b = new StringBuffer();
    String l;
    while (lines-- > 0 && (l = in.readLine()) != null)
      b.append(l).append('\n');
    s.close();
    return b.toString().replace(SearchJobs.dir, "/");
  }

  /** The server side of a new loopback connection; its client side goes into client[0]. */
  private static Socket connect(Socket[] client) throws IOException {
    ServerSocket listen = new ServerSocket(0);
    client[0] = new Socket("localhost", listen.getLocalPort());
    Socket s = listen.accept();
    listen.close();
    return s;
  }

  /** With no pool (no active database) the gate refuses a connection with its expired reply. */
  @Test public void gateRefusesWithoutAPool() throws Exception {
    Socket[] client = new Socket[1];
    final Socket s = connect(client);
    new Thread(() -> { try { new ServerConnection(s, null, false); } catch (IOException e) {} }).start();
    BufferedReader in = new BufferedReader(new InputStreamReader(client[0].getInputStream()));
    assertEquals("NRSP/1.0 0 OK\nEND\nURL 0 http://results/expire.html 0\n",
        in.readLine() + "\n" + in.readLine() + "\n" + in.readLine() + "\n");
  }

  /** Job 2: FIND RAW, and formatted FINDs that answer with the URL of the first result page. */
  @Test public void rawAndFormattedFind() throws Exception {
    int port = behindTheGate(pool("Docs"));
    assertEquals("NRSP/1.0 0 OK\n" + server + "FREQ 3\nHITS 1 2\n"
        + "URL 2  file:/a.html  135\nCONTENT An apple and a pear. The apple is red.\nTITLE Fruit\n"
        + "URL 1  file:/c.txt  19\nCONTENT apple pie with fig\nEND\n", ask(port, FIND + "QUERY \"apple\"", 99));
    String[] formats = { "SIMPLE", "EXPANDED", "GRAPH" };
    for (int i = 0; i < formats.length; i++) {
      String reply = ask(port, "NRSP/1.0 FIND " + formats[i] + " LOCAL QUERY \"apple\"", 99);
      assertTrue(reply, reply.startsWith("NRSP/1.0 0 OK\n" + server + "FREQ 3\nURL 0 http://results/")
          && reply.endsWith("_000.htm 0\nEND\n"));
      String page = reply.substring(reply.indexOf("results/") + 8, reply.indexOf(".htm") + 4);
      String html = new String(Files.readAllBytes(new File("tmp", page).toPath()));
      assertTrue(formats[i] + html, html.contains("a.html\">\n<strong>Fruit</strong>") && html.contains("c.txt"));
    }
    assertEquals("NRSP/1.0 0 OK\n" + server + "FREQ 0\nURL 0 http://results/none.html 0\nEND\n",
        ask(port, "NRSP/1.0 FIND SIMPLE LOCAL QUERY \"grape\"", 99));
  }

  /** Job 3: CASCADE appends the results of the database's alternate servers. */
  @Test public void cascadeToAlternateServers() throws Exception {
    SearcherAllocator pool = pool("Docs");
    int port = behindTheGate(pool);
    int peer = behindTheGate(pool);
    AltServerCatalog.saveAltServer(new AltServer("localhost", peer, 5, 5, 0, true), false);
    AltServerCatalog.setAltServer("Docs", "localhost", peer, false);
    String hit = server + "FREQ 1\nHITS 1 1\n"
        + "URL 1  file:/a.html  135\nCONTENT An apple and a pear. The apple is red.\nTITLE Fruit\n";
    assertEquals("NRSP/1.0 0 OK\n" + hit + hit + "END\n",
        ask(port, "NRSP/1.0 FIND RAW CASCADE QUERY \"pear\" & \"apple\"", 99));
    // the peer's side: a CONVERTED_LOCAL request is answered raw, whatever its format
    assertEquals("NRSP/1.0 0 OK\n" + hit + "END\n",
        ask(peer, "NRSP/1.0 FIND SIMPLE CONVERTED_LOCAL QUERY \"pear\" & \"apple\"", 99));
  }

  /** Job 4: activating a database makes its pool and statistics; switched off, no service. */
  @Test public void activationPoolAndStatistics() throws Exception {
    SearcherAllocator pool = pool("Docs");
    assertTrue(SearchState.isActive());
    assertEquals("Docs", pool.serverName());
    assertEquals("2", Statistics.getValues().get("Number of searchers"));
    // the average wait for a searcher over the connections' handlers
    Socket[] client = new Socket[1];
    Socket s = connect(client);
    SearchConnection a = new SearchConnection(s, pool, new PrintStream(s.getOutputStream()));
    SearchConnection b = new SearchConnection(s, pool, new PrintStream(s.getOutputStream()));
    assertTrue(a.handleRequest(new SearchRequest(FIND + "QUERY \"apple\"")));
    assertTrue(b.handleRequest(new SearchRequest(FIND + "QUERY \"pear\"")));
    LoadMonitor.add(a);
    LoadMonitor.add(b);
    assertEquals((a.waitTime() + b.waitTime()) / 2, LoadMonitor.averageWaitMs());
    LoadMonitor.remove(a);
    LoadMonitor.remove(b);
    assertEquals(0, LoadMonitor.averageWaitMs());
    // switched off: the pool shuts down and a search finds no service
    int port = behindTheGate(pool);
    SearchState.getInstance().activate("");
    assertFalse(SearchState.isActive());
    assertEquals("NRSP/1.0 3 Service unavailable\n" + server + "END\n", ask(port, FIND + "QUERY \"apple\"", 99));
    for (int i = 0; i < 100 && !"0".equals(Statistics.getValues().get("Number of searchers")); i++)
      Thread.sleep(20);
    assertEquals("0", Statistics.getValues().get("Number of searchers"));
    pool("Docs");
  }

  /** A search that outlives a switch of database gives its searcher back to a pool shut down. */
  @Test public void searcherGivenBackAfterShutdown() throws Exception {
    SearcherAllocator pool = pool("Docs");
    SearchState.getInstance().activate("");
    for (int i = 0; i < 100 && !"0".equals(Statistics.getValues().get("Number of searchers")); i++)
      Thread.sleep(20);
    assertEquals("0", Statistics.getValues().get("Number of searchers"));
    pool.release(new DBSearcher(9, SearchJobs.dir + "index"));
    pool("Docs");
  }
}
