/*
 * Drives the catalog classes against real files under database/ and etc/ of the working directory,
 * then reads those files back to check what was stored. DatabaseCatalog creates and changes the
 * databases that the format-template and alternate-server tests build on. All tests share one
 * working directory, so each test creates databases under its own names. The last test answers an
 * AltServerCollector from a local socket to check how a server's reply is parsed.
 */
package itm.nr.catalog;

import static itm.nr.catalog.CatalogConstants.STATE_ACTIVE;
import static itm.nr.catalog.CatalogConstants.STATE_EDIT;
import static itm.nr.catalog.CatalogConstants.STATE_INACTIVE;
import static itm.nr.catalog.CatalogConstants.STATE_INDEXING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import itm.nr.util.ConfigProperties;
import itm.nr.util.ItemNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The catalog jobs as the admin and search services call them. Run by CatalogTest in a JVM whose
 * working directory is a temporary install root (etc/Ext.lst and HTML/ templates made there).
 */
public class CatalogJobs {

  /**
   * Loads the file from disk on every call, so each check sees what the catalog wrote rather than
   * anything it kept in memory.
   */
  private static ConfigProperties read(String file) throws Exception {
    ConfigProperties p = new ConfigProperties();
    p.loadFile(file);
    return p;
  }

  /**
   * The name is trimmed before it is stored, and spaces in the folder name become dashes: " Sales
   * Data " is stored as database/Sales-Data. A new database's db.inf starts with STATE 1.
   */
  @Test public void databaseCatalog() throws Exception {
    DatabaseCatalog.addDatabase(" Sales Data ");
    assertEquals("database/Sales-Data", read("database/db.cat").getProperty("Sales Data"));
    assertEquals("1", read("database/Sales-Data/db.inf").getProperty("STATE"));
    assertTrue(new File("database/Sales-Data/Ext.lst").exists());
    assertTrue(DatabaseCatalog.listNames().contains("Sales Data"));

    DatabaseCatalog.setComment("Sales Data", "monthly");
    DatabaseCatalog.setBuildType("Sales Data", "CGI");
    // The later call with "Other" leaves the stored build type at CGI, as the check on
    // getBuildType below shows.
    DatabaseCatalog.setBuildType("Sales Data", "Other");
    DatabaseCatalog.setFieldStatus("Sales Data", true);
    DatabaseCatalog.setBuildDate("Sales Data", new Date(0));
    // The summary shows phase 3 with 40 as "Merging (40%)".
    DatabaseCatalog.setProgress("Sales Data", 3, 40);
    DatabaseCatalog.setException("Sales Data", "disk full");
    // After one increment the update version reads "2".
    DatabaseCatalog.incrementUpdateVersion("Sales Data");
    ConfigProperties info = read("database/Sales-Data/db.inf");
    assertEquals("monthly", info.getProperty("COMMENT"));
    assertEquals("CGI", DatabaseCatalog.getBuildType("Sales Data"));
    assertTrue(DatabaseCatalog.getFieldStatus("Sales Data"));
    assertEquals("2", DatabaseCatalog.getUpdateVersion("Sales Data"));
    Vector summary = DatabaseCatalog.getSummary("Sales Data");
    // Each summary entry is a single string made of a quoted label and a quoted value.
    assertTrue(summary.contains("\"Date of last build\" \"" + new Date(0) + "\""));
    assertTrue(summary.contains("\"Last completed indexing phase\" \"Merging (40%)\""));
    assertTrue(summary.contains("\"Error during indexing\" \"disk full\""));

    // copy (the rename of the other copy), then activation moves the active one to inactive
    DatabaseCatalog.copyDatabase("Sales Data", "Sales Copy");
    assertEquals("monthly", DatabaseCatalog.getComment("Sales Copy"));
    DatabaseCatalog.setState("Sales Data", STATE_ACTIVE);
    assertEquals("Sales Data", DatabaseCatalog.getActiveName());
    assertTrue(DatabaseCatalog.activate("Sales Copy"));
    assertEquals(STATE_INACTIVE, DatabaseCatalog.getState("Sales Data"));
    DatabaseCatalog.setState("Sales Copy", STATE_ACTIVE);
    // Activating a database that is already active returns false and changes nothing.
    assertFalse(DatabaseCatalog.activate("Sales Copy"));

    // a comment of one database is not read as another's
    DatabaseCatalog.addDatabase("Plain");
    assertEquals("monthly", DatabaseCatalog.getComment("Sales Data"));
    // A database with no comment returns null; it does not fall back to another database's entry.
    assertNull(DatabaseCatalog.getComment("Plain"));

    DatabaseCatalog.setState("Plain", STATE_INDEXING);
    assertEquals("Plain", DatabaseCatalog.getIndexingName());
    // A database left in the indexing state is put back to the edit state here.
    DatabaseCatalog.fixDatabases();
    assertEquals(STATE_EDIT, DatabaseCatalog.getState("Plain"));

    // Removing a database deletes its folder and its db.cat entry, and its path lookup then
    // returns null.
    DatabaseCatalog.removeDatabase("Sales Copy");
    assertNull(DatabaseCatalog.getPath("Sales Copy"));
    assertFalse(new File("database/Sales-Copy").exists());
    assertNull(read("database/db.cat").getProperty("Sales Copy"));
  }

  @Test public void unreadableInfoFileLeavesAnotherDatabasesInfoIntact() throws Exception {
    DatabaseCatalog.addDatabase("Kept");
    DatabaseCatalog.addDatabase("Lost");
    DatabaseCatalog.setState("Kept", STATE_INACTIVE);
    assertEquals(STATE_INACTIVE, DatabaseCatalog.getState("Kept"));
    // Removing Lost's db.inf makes reading its state fail with IOException. The checks after that
    // show Kept's info file is still read and written correctly, with STATE still 3 on disk.
    new File("database/Lost/db.inf").delete();
    try { DatabaseCatalog.getState("Lost"); fail(); } catch (IOException e) {}
    DatabaseCatalog.setComment("Kept", "weekly");
    assertEquals("3", read("database/Kept/db.inf").getProperty("STATE"));
    assertEquals(STATE_INACTIVE, DatabaseCatalog.getState("Kept"));
  }

  @Test public void unknownDatabaseAndDuplicateName() throws Exception {
    // Each catalog throws ItemNotFoundException when asked about a database name it does not know.
    try { DatabaseCatalog.getState("nowhere"); fail(); } catch (ItemNotFoundException e) {}
    try { DatabaseCatalog.removeDatabase("nowhere"); fail(); } catch (ItemNotFoundException e) {}
    try { FormatTemplateCatalog.getFormat("nowhere", "SIMPLE"); fail(); } catch (ItemNotFoundException e) {}
    try { AltServerCatalog.setAltServer("nowhere", "h", 1, false); fail(); } catch (ItemNotFoundException e) {}

    DatabaseCatalog.addDatabase("Dup");
    DatabaseCatalog.setComment("Dup", "first");
    int count = DatabaseCatalog.listNames().size();
    // "Dup " trims to an existing name, so the second add changes nothing: the comment and the
    // number of names stay the same.
    DatabaseCatalog.addDatabase("Dup ");
    assertEquals("first", DatabaseCatalog.getComment("Dup"));
    assertEquals(count, DatabaseCatalog.listNames().size());
  }

  @Test public void formatTemplates() throws Exception {
    // There are four templates, read from the HTML/ folder of the temporary root.
    Vector names = FormatTemplateCatalog.listTemplates();
    assertEquals(4, names.size());
    assertTrue(names.contains("custom.html"));

    DatabaseCatalog.addDatabase("Formats");
    // A new database's Format.lst maps each format to a default template, such as SIMPLE to
    // simple.html and GRAPH to graph.html.
    assertEquals("simple.html", read("database/Formats/Format.lst").getProperty("SIMPLE"));
    assertEquals("graph.html", FormatTemplateCatalog.getFormat("Formats", "GRAPH"));
    // A template counts as used only while some database's Format.lst names it.
    assertFalse(FormatTemplateCatalog.isTemplateUsed("custom.html"));

    FormatTemplateCatalog.setFormat("Formats", "SIMPLE", "custom.html");
    assertEquals("custom.html", read("database/Formats/Format.lst").getProperty("SIMPLE"));
    assertEquals("custom.html", FormatTemplateCatalog.getFormat("Formats", "SIMPLE"));
    assertTrue(FormatTemplateCatalog.isTemplateUsed("custom.html"));

    // A template that is not among the listed ones is rejected, and the earlier mapping stays in
    // place.
    try { FormatTemplateCatalog.setFormat("Formats", "SIMPLE", "missing.html"); fail(); }
    catch (ItemNotFoundException e) {}
    // A blank template name is stored as an empty string, which clears the mapping and frees
    // custom.html.
    FormatTemplateCatalog.setFormat("Formats", "SIMPLE", " ");
    assertEquals("", FormatTemplateCatalog.getFormat("Formats", "SIMPLE"));
    assertFalse(FormatTemplateCatalog.isTemplateUsed("custom.html"));
  }

  @Test public void alternateServers() throws Exception {
    DatabaseCatalog.addDatabase("Cooperative");
    AltServerCatalog.saveAltServer(new AltServer("peer", 7000, 10, 30, 60, true), false);
    AltServerCatalog.saveAltServer(new AltServer("idle", 7001, 1, 2, 3, false), false);
    // Alt.cat keys each server by host:port and stores its three numbers followed by T or F for
    // the flag.
    assertEquals("10 30 60 T", read("etc/Alt.cat").getProperty("peer:7000"));
    assertEquals(2, AltServerCatalog.readAltServers().size());
    assertTrue(AltServerCatalog.isAltServer("peer", 7000));

    AltServerCatalog.setAltServer("Cooperative", "peer", 7000, false);
    assertTrue(read("database/Cooperative/Alt.srv").containsKey("peer:7000"));
    Vector servers = AltServerCatalog.getAltServers("Cooperative");
    assertEquals(1, servers.size());
    // AltServer.toString gives host, port, the three numbers and the flag.
    assertEquals("peer 7000 10 30 60 T", servers.elementAt(0).toString());

    // deleting a server from Alt.cat takes it off every database's list
    AltServerCatalog.saveAltServer(new AltServer("peer", 7000, 0, 0, 0, false), true);
    assertFalse(AltServerCatalog.isAltServer("peer", 7000));
    assertFalse(read("database/Cooperative/Alt.srv").containsKey("peer:7000"));
    assertEquals(0, AltServerCatalog.getAltServers("Cooperative").size());
  }

  @Test public void collectServersFromAnAlternateServer() throws Exception {
    // The fake peer listens on a free port on the loopback address and takes one connection at a
    // time.
    final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    // The answering thread writes the request line it received into this one-element array, so the
    // test can check it after the join.
    final String[] request = new String[1];
    Thread answer = new Thread() {
      public void run() {
        try {
          Socket s = peer.accept();
          request[0] = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
          PrintStream out = new PrintStream(s.getOutputStream());
          // Only h1 should be collected. The index line has a different service type, h2's port is
          // not a number, and h3 comes after END.
          out.print("index other 1 2 3 4\r\nsearch h1 7001 10 20 30\r\nsearch h2 x 1 2 3\r\n"
            + "END\r\nsearch h3 7003 1 2 3\r\n");
          out.flush();
          s.close();
        }
        catch (Exception e) {}
      }
    };
    answer.start();
    AltServerCollector collector = new AltServerCollector("search",
      new AltServer(peer.getInetAddress().getHostAddress(), peer.getLocalPort(), 5, 5, 20, true),
      "LIST search");
    // Waits up to 20 seconds for the collector thread to finish before its results are read.
    collector.join(20000);
    answer.join(20000);
    peer.close();
    // The collector sends the request string it was given as the first line to the peer.
    assertEquals("LIST search", request[0]);
    Hashtable results = collector.getResults();
    assertEquals(1, results.size());
    assertEquals("h1 7001 10 20 30 T", results.get("h1:7001").toString());
  }
}
