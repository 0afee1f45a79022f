package itm.nr.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NRServer.main in a child JVM, started in a temporary copy of the install root root/ whose
 * etc/Server.cfg names free ports in place of the shipped ones.
 */
public class NRServerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static final String[] PORTS = { "6020", "6010", "6015", "6016", "6017", "6018" };
  private int[] ports = new int[PORTS.length];

  private File root() throws IOException {
    File dir = tmp.newFolder("root");
    JobsInRoot.copy(new File("root").toPath(), dir.toPath());
    Path cfg = dir.toPath().resolve("etc/Server.cfg");
    String s = Files.readString(cfg);
    for (int i = 0; i < PORTS.length; i++)
      s = s.replace(" " + PORTS[i] + " ", " " + (ports[i] = JobsInRoot.freePort()) + " ");
    Files.writeString(cfg, s);
    return dir;
  }

  private static Process start(File dir, String cp, String... args) throws IOException {
    List<String> cmd = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", cp));
    cmd.addAll(Arrays.asList(args));
    return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
  }

  /** Reads the output up to a line that starts with the given text; returns what was read. */
  private static String until(Process p, String line) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
    StringBuffer b = new StringBuffer();
    for (String l; (l = in.readLine()) != null; ) {
      b.append(l).append('\n');
      if (l.startsWith(line)) break;
    }
    return b.toString();
  }

  private static boolean listens(int port) {
    try (Socket s = new Socket("localhost", port)) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private static final String CP = System.getProperty("java.class.path");

  /** Job 1: the network edition, its arguments, and the two ways it refuses to start. */
  @Test(timeout = 60000) public void networkEdition() throws Exception {
    File dir = root();
    int admin = JobsInRoot.freePort();
    Process p = start(dir, CP, "itm.nr.serve.NRServer", "+prop=" + dir + "/etc/Server.cfg",
        "a=" + admin, "+d", "+es", "+vs");
    try {
      String out = until(p, "Search Service using port: " + ports[1]);
      assertTrue(out, out.contains("Network edition\n"));
      assertTrue(out, out.contains("Admin Service using port: " + admin + "\n"));
      assertTrue(listens(admin));
      for (int i = 1; i < ports.length; i++)
        assertTrue(PORTS[i], listens(ports[i]));
    } finally {
      p.destroy();
      p.waitFor();
    }

    p = start(dir, CP, "itm.nr.serve.NRServer", "a=" + admin, "s=" + admin);
    assertTrue(until(p, "Admin port cannot").contains("Admin port cannot be the same as search port"));
    assertEquals(1, p.waitFor());
    p = start(dir, CP, "itm.nr.serve.NRServer", "+x");
    assertTrue(until(p, "usage").startsWith("Server.cfg is ... etc/Server.cfg\n\nusage: java NRServer"));
    assertEquals(1, p.waitFor());
  }

  /**
   * Job 2: without the inverter class main builds the desktop edition: the servers start but the
   * admin service does not; a click on the stop button ends the process with status 0.
   */
  @Test(timeout = 60000) public void desktopEdition() throws Exception {
    File dir = root();
    Path classes = tmp.newFolder("classes").toPath();
    JobsInRoot.copy(new File("target/classes").toPath(), classes);
    Files.delete(classes.resolve("itm/nr/invert/JavaInverter.class"));
    Process p = start(dir, classes + File.pathSeparator + new File("target/test-classes").getAbsolutePath(),
        DesktopStop.class.getName(), "+prop=" + dir + "/etc/Server.cfg");
    try {
      String out = until(p, "Search Service using port: " + ports[1]);
      assertTrue(out, out.contains("Desktop edition\n"));
      assertTrue(!listens(ports[0]));
      for (int i = 2; i < ports.length; i++)
        assertTrue(PORTS[i], listens(ports[i]));
      assertEquals(0, p.waitFor());
    } finally {
      p.destroy();
      p.waitFor();
    }
  }

  /** Sends one line; reads the answer up to a line that starts with last, or to its end. */
  private static String ask(int port, String line, String last) throws IOException {
    try (Socket s = new Socket("localhost", port)) {
      s.getOutputStream().write((line + "\r\n\r\n").getBytes());
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
      StringBuffer b = new StringBuffer();
      for (String l; (l = in.readLine()) != null && !l.startsWith(last); )
        b.append(l).append('\n');
      return b.toString();
    }
  }

  /**
   * Job 4: from the started program, a database indexed and activated over the admin port, then
   * searched over the search port and the servlet (both meet the expiry gate, as the program has
   * it), and the document fetched from the documents file server with its terms highlighted;
   * then (job 3) SHUTDOWN over the admin port ends the process.
   */
  @Test(timeout = 90000) public void endToEnd() throws Exception {
    File dir = root();
    File docs = new File(dir, "docs");
    docs.mkdir();
    Files.writeString(new File(docs, "a.html").toPath(),
        "<html><head><title>Fruit</title></head><body>An apple and a pear.</body></html>\n");
    Process p = start(dir, CP, "itm.nr.serve.NRServer");
    try {
      until(p, "Search Service using port: ");
      try (Socket s = new Socket("localhost", ports[0])) {
        PrintStream out = new PrintStream(s.getOutputStream(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        String[] verbs = { "ADMIN LOGIN nradmin secret", "DATABASE CREATE Fruit", "URL NEW Fruit",
            "URL SET F file://" + docs + "/a.html H P F", "URL SAVE", "INVERT START F key Fruit" };
        for (int i = 0; i < verbs.length; i++) {
          out.println("NRCP/1.0 " + verbs[i]);
          assertEquals(verbs[i], "NRCP/1.0 0 OK", in.readLine());
        }
        do {
          Thread.sleep(200);
          out.println("NRCP/1.0 DATABASE GET_STATE Fruit");
          in.readLine();
        } while (!in.readLine().equals("DATABASE 3") | !in.readLine().equals("END"));
        for (String r = ""; !r.equals("NRCP/1.0 0 OK"); Thread.sleep(200)) {
          out.println("NRCP/1.0 DATABASE ACTIVATE Fruit");
          r = in.readLine();
        }
      }
      // the gate answers at once: OK, END, and the URL of its expiry page
      assertEquals("NRSP/1.0 0 OK\nEND\n", ask(ports[1], "NRSP/1.0 FIND RAW LOCAL QUERY \"apple\"", "URL"));
      String page = ask(ports[5], "GET /?terms=apple&method=FUZZY&format=RAW&scope=CASCADE HTTP/1.0", "\0");
      assertTrue(page, page.contains("could find no documents"));
      String doc = ask(ports[4], "GET " + docs + "/a.html?apple HTTP/1.0", "\0");
      assertTrue(doc, doc.contains("An <FONT SIZE=\"+2\" COLOR=\"RED\" FACE=\"HELVETICA,HELVETICA\">apple</FONT> and a pear."));
      // Job 3: SHUTDOWN over the admin port ends the process
      try (Socket s = new Socket("localhost", ports[0])) {
        PrintStream out = new PrintStream(s.getOutputStream(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        for (String r = ""; !r.equals("NRCP/1.0 0 OK"); Thread.sleep(200)) {
          out.println("NRCP/1.0 ADMIN LOGIN nradmin secret");
          r = in.readLine();
        }
        out.println("NRCP/1.0 ADMIN SHUTDOWN");
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
      }
      assertEquals(0, p.exitValue());
    } finally {
      p.destroy();
      p.waitFor();
    }
  }
}
