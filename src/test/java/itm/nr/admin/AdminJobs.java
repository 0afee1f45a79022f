/*
 * Runs the admin protocol end to end over real sockets. Each test sends "NRCP/1.0" lines and
 * compares the status line and, for listings, the data lines up to END. The class setup writes a
 * server config, registers Sales, starts an AdminService and a Scheduler on a free port, and logs
 * in one client. A second client never logs in and checks which verbs need a login. All tests
 * share these connections, the single login and the files under etc, so Sales and the password
 * "secret" must be left as the tests found them.
 */
package itm.nr.admin;

import static itm.nr.serve.JobsInRoot.write;
import static org.junit.Assert.assertEquals;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.search.SearchConnection;
import itm.nr.search.SearchRequest;
import itm.nr.search.SearchState;
import itm.nr.search.SearcherAllocator;
import itm.nr.serve.JobsInRoot;
import itm.nr.util.Config;
import itm.nr.util.Priorities;
import itm.nr.util.Statistics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin verbs as a client sends them: each line goes over a socket to the AdminService, whose
 * AdminConnection picks the group by the first word. Run by AdminTest in a copy of the install
 * root. One connection logs in for all tests; ADMIN opens a second one for the login rules.
 */
public class AdminJobs {

  /**
   * The status line of every successful answer; failures carry their own code and text.
   */
  static final String OK = "NRCP/1.0 0 OK";
  /**
   * admin is the logged-in session and second never logs in. schedule() replaces admin with a new
   * connection after logging out.
   */
  static Client admin, second;
  static int port;

  /**
   * One line-based connection to the admin port; the PrintStream flushes each line as it is
   * written.
   */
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
      // Every verb gets the protocol prefix and exactly one line is read back, so answers with
      // more lines must go through list.
      out.println("NRCP/1.0 " + line);
      return in.readLine();
    }

    /** Sends a line whose answer ends with END; returns the status line and the data lines. */
    Vector list(String line) throws Exception {
      Vector v = new Vector();
      // The status line becomes element 0 and the data lines follow it. An error answer still ends
      // with END, which is why several failures below compare as one-element lists.
      v.addElement(call(line));
      for (String l; !(l = in.readLine()).equals("END");)
        v.addElement(l);
      return v;
    }
  }

  @BeforeClass public static void logIn() throws Exception {
    // Only two properties are written, and HITS_PER_PAGE at 12 is what serverProperties reads and
    // rewrites later.
    write("etc/Server.cfg", "TEMP_HTML_DIR=G TEMP_HTML_DIR Temp tmp \"\"\n"
        + "HITS_PER_PAGE=A HITS_PER_PAGE Hits 12 \"\"\n");
    // The config is loaded before any service starts, so the Config getters already return these
    // values.
    Config.load("etc/Server.cfg");
    // Sales is the database that most tests expect to exist.
    DatabaseCatalog.addDatabase("Sales");
    // A free port keeps these tests apart from any server already running.
    port = JobsInRoot.freePort();
    new AdminService(port);
    // as the server starts: the stored schedule, and the thread that replays it on the admin port
    ScheduleFile.load("etc/Schedule.lst");
    // The Scheduler replays stored requests through this same admin port; schedule() depends on it
    // running.
    new Scheduler("127.0.0.1", port, Priorities.PRIORITY_3);
    admin = new Client(port);
    // before any login every verb but PING, LOGIN and GET_VERSION is refused
    assertEquals("NRCP/1.0 4 Access denied", admin.call("ADMIN PASSWORD nradmin a b"));
    // etc/Password ships empty: the first login sets the password
    assertEquals(OK, admin.call("ADMIN LOGIN nradmin secret"));
    // second connects only after admin holds the login, which is why its correct LOGIN in admin()
    // is answered with code 9.
    second = new Client(port);
  }

  /**
   * Follows the ADMIN rules on the session without a login: syntax first, then the unknown group,
   * then the verbs allowed without login, then the login refusals. After that, PASSWORD on the
   * logged-in session must give the current password.
   */
  @Test public void admin() throws Exception {
    Client other = second;
    assertEquals("NRCP/1.0 1 Syntax Error", other.call("ADMIN"));
    assertEquals("NRCP/1.0 2 Not supported", other.call("NOSUCH GET"));
    assertEquals(OK, other.call("ADMIN PING"));
    // GET_VERSION answers as a listing, with the version in quotes.
    assertEquals("[" + OK + ", ADMIN \"1.20\"]", other.list("ADMIN GET_VERSION").toString());
    assertEquals("NRCP/1.0 4 Access denied", other.call("ADMIN LOGIN nradmin wrong"));
    assertEquals("NRCP/1.0 9 Already logged in", other.call("ADMIN LOGIN nradmin secret"));
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("ADMIN NOSUCH"));
    assertEquals("NRCP/1.0 4 Access denied", admin.call("ADMIN PASSWORD nradmin wrong new"));
    assertEquals(OK, admin.call("ADMIN PASSWORD nradmin secret better"));
    // The new password is read back from what AdminProcessor stores. The next call sets it back to
    // secret so later logins, as in schedule(), still work.
    assertEquals("better", AdminProcessor.readPassword());
    assertEquals(OK, admin.call("ADMIN PASSWORD nradmin better secret"));
  }

  /**
   * Reads a whole file in the platform charset to check what the services wrote.
   */
  static String read(String file) throws Exception {
    return new String(Files.readAllBytes(Paths.get(file)));
  }

  @Test public void help() throws Exception {
    // The answer repeats the two topic words in reverse order.
    assertEquals("[" + OK + ", HELP STAT GET]", admin.list("HELP GET STAT").toString());
    // An unknown verb is still OK and lists the groups instead.
    assertEquals(OK, admin.list("HELP GET NOSUCH").elementAt(0));
    assertEquals(true, ((String) admin.list("HELP GET NOSUCH").elementAt(1)).startsWith("HELP Groups:"));
    // Without a verb the answer is a syntax error alone, with no data lines before END.
    assertEquals("[NRCP/1.0 1 Syntax Error]", admin.list("HELP GET").toString());
  }

  @Test public void serverProperties() throws Exception {
    // GET takes the group letter given in Server.cfg, here A. X names no group and is a syntax
    // error.
    assertEquals("[" + OK + ", SERVER_PROP HITS_PER_PAGE Hits 12 \"\"]", admin.list("SERVER_PROP GET A").toString());
    assertEquals("[NRCP/1.0 1 Syntax Error]", admin.list("SERVER_PROP GET X").toString());
    assertEquals("NRCP/1.0 6 Unknown property", admin.call("SERVER_PROP SET NOSUCH 1"));
    // SET only rewrites the file: Config keeps 12 until RELOAD reads the file again and gives 25.
    assertEquals(OK, admin.call("SERVER_PROP SET HITS_PER_PAGE 25"));
    assertEquals(12, Config.getHitsPerPage());
    assertEquals(OK, admin.call("SERVER_PROP RELOAD"));
    assertEquals(25, Config.getHitsPerPage());
    assertEquals(true, read("etc/Server.cfg").contains("HITS_PER_PAGE=A HITS_PER_PAGE Hits 25"));
  }

  @Test public void stopTerms() throws Exception {
    // GET_DEFAULT lists the built-in stop terms, each one quoted.
    assertEquals("[" + OK + ", STOP_TERM \"a\", STOP_TERM \"an\", STOP_TERM \"and\", STOP_TERM \"the\"]",
        admin.list("STOP_TERM GET_DEFAULT").toString());
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("STOP_TERM NEW Nosuch"));
    assertEquals("[NRCP/1.0 12 No such NRindex]", admin.list("STOP_TERM GET Nosuch").toString());
    // NEW opens an edit for Sales, and the SET and SAVE that follow act on it without naming the
    // database again.
    assertEquals(OK, admin.call("STOP_TERM NEW Sales"));
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("STOP_TERM SET"));
    assertEquals(OK, admin.call("STOP_TERM SET of to"));
    assertEquals(OK, admin.call("STOP_TERM SAVE"));
    assertEquals("[" + OK + ", STOP_TERM \"of\", STOP_TERM \"to\"]", admin.list("STOP_TERM GET Sales").toString());
    // Saving a second time without a new NEW fails with code 36.
    assertEquals("NRCP/1.0 36 Unable to save stop terms", admin.call("STOP_TERM SAVE"));
  }

  @Test public void fields() throws Exception {
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("FIELDS NEW Nosuch"));
    assertEquals(OK, admin.call("FIELDS NEW Sales"));
    // Field names come back upper-cased, with numbers the server assigns. SAVE needs an argument,
    // and its T is listed back as exclusive=T.
    assertEquals(OK, admin.call("FIELDS SET Title Author"));
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("FIELDS SAVE"));
    assertEquals(OK, admin.call("FIELDS SAVE T"));
    Vector v = admin.list("FIELDS GET Sales");
    assertEquals(OK, v.elementAt(0));
    assertEquals(true, v.contains("FIELDS TITLE=39") && v.contains("FIELDS AUTHOR=40") && v.contains("FIELDS exclusive=T"));
    assertEquals("[NRCP/1.0 12 No such NRindex]", admin.list("FIELDS GET Nosuch").toString());
  }

  @Test public void userFields() throws Exception {
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("USERFIELDS NEW Nosuch My"));
    // A file name that climbs out with ../ is refused with code 52.
    assertEquals("NRCP/1.0 52 Unable to open user-defined fields file", admin.call("USERFIELDS NEW Sales ../My"));
    assertEquals(OK, admin.call("USERFIELDS NEW Sales My"));
    // The level must be 1 to 3, as UserEntry reads it, so 4 is a syntax error.
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("USERFIELDS SET Dept Department 4"));
    assertEquals(OK, admin.call("USERFIELDS SET Dept Department 1"));
    assertEquals(OK, admin.call("USERFIELDS SAVE"));
    // As with stop terms, a second SAVE without a new NEW fails.
    assertEquals("NRCP/1.0 54 Unable to save user-defined fields", admin.call("USERFIELDS SAVE"));
    assertEquals("[" + OK + ", USERFIELDS Dept Department 1]", admin.list("USERFIELDS GET Sales My").toString());
  }

  /** A new database has none of these lists yet: saving an empty one answers OK. */
  @Test public void saveEmptyLists() throws Exception {
    // Blank has no stop term, URL or user field file yet, and each NEW and empty SAVE must still
    // answer OK.
    assertEquals(OK, admin.call("DATABASE CREATE Blank"));
    assertEquals(OK, admin.call("STOP_TERM NEW Blank"));
    assertEquals(OK, admin.call("STOP_TERM SAVE"));
    assertEquals(OK, admin.call("URL NEW Blank"));
    assertEquals(OK, admin.call("URL SAVE"));
    assertEquals(OK, admin.call("USERFIELDS NEW Blank My"));
    assertEquals(OK, admin.call("USERFIELDS SAVE"));
  }

  @Test public void format() throws Exception {
    assertEquals("[" + OK + ", FORMAT \"<!NR_SIMPLE>\", FORMAT \"<!NR_EXPANDED>\", FORMAT \"<!NR_APPLET_PARAM>\"]",
        admin.list("FORMAT GET_TAGS").toString());
    // Template names containing ../ are refused here, and also by GET_CONTENTS below.
    assertEquals("NRCP/1.0 34 Cannot open format template", admin.call("FORMAT NEW_CONTENTS ../mine.html"));
    assertEquals(OK, admin.call("FORMAT NEW_CONTENTS mine.html"));
    // SET_CONTENTS takes the rest of the line, spaces included, as the template text.
    assertEquals(OK, admin.call("FORMAT SET_CONTENTS <html> <!NR_SIMPLE>"));
    assertEquals(OK, admin.call("FORMAT SAVE_CONTENTS"));
    assertEquals("[" + OK + ", FORMAT <html> <!NR_SIMPLE>]", admin.list("FORMAT GET_CONTENTS mine.html").toString());
    assertEquals("[NRCP/1.0 17 No such format template]", admin.list("FORMAT GET_CONTENTS ../etc/Root").toString());
    assertEquals(true, admin.list("FORMAT GET_CATALOG").contains("FORMAT mine.html"));
    // SET only accepts a template that already exists.
    assertEquals("NRCP/1.0 22 Format template does not exist", admin.call("FORMAT SET Sales SIMPLE nosuch.html"));
    assertEquals(OK, admin.call("FORMAT SET Sales SIMPLE mine.html"));
    assertEquals(true, admin.list("FORMAT GET Sales").contains("FORMAT SIMPLE \"mine.html\""));
    // an empty save deletes a template unless a database uses it or it is a default
    assertEquals(OK, admin.call("FORMAT NEW_CONTENTS mine.html"));
    // mine.html is still Sales' SIMPLE template, so the empty save fails with 20.
    assertEquals("NRCP/1.0 20 Unable to delete referenced format template", admin.call("FORMAT SAVE_CONTENTS"));
    assertEquals(OK, admin.call("FORMAT NEW_CONTENTS simple.html"));
    // simple.html is a default template, so it cannot be deleted either.
    assertEquals("NRCP/1.0 47 Cannot delete default template", admin.call("FORMAT SAVE_CONTENTS"));
  }

  @Test public void database() throws Exception {
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("DATABASE CREATE"));
    assertEquals(OK, admin.call("DATABASE CREATE Books"));
    assertEquals("NRCP/1.0 10 NRindex already exists", admin.call("DATABASE CREATE Books"));
    assertEquals(true, admin.list("DATABASE GET_CATALOG").contains("DATABASE \"Books\""));
    // A new database reports state 1, and ACTIVATE refuses it as incomplete with code 13.
    assertEquals("[" + OK + ", DATABASE 1]", admin.list("DATABASE GET_STATE Books").toString());
    assertEquals("[NRCP/1.0 12 No such NRindex]", admin.list("DATABASE GET_STATE Nosuch").toString());
    assertEquals(OK, admin.call("DATABASE SET_COMMENT Books monthly"));
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("DATABASE SET_COMMENT Nosuch monthly"));
    assertEquals("[" + OK + ", DATABASE \"monthly\"]", admin.list("DATABASE GET_COMMENT Books").toString());
    assertEquals(OK, admin.list("DATABASE GET_INFO Books").elementAt(0));
    assertEquals("NRCP/1.0 13 NRindex is incomplete", admin.call("DATABASE ACTIVATE Books"));
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("DATABASE ACTIVATE Nosuch"));
    // The catalog state is set directly so GET_INVERTING can be checked without running an
    // indexer.
    DatabaseCatalog.setState("Books", DatabaseCatalog.STATE_INDEXING);
    assertEquals("[" + OK + ", DATABASE \"Books\"]", admin.list("DATABASE GET_INVERTING").toString());
    DatabaseCatalog.setState("Books", DatabaseCatalog.STATE_INACTIVE);
    assertEquals("[" + OK + "]", admin.list("DATABASE GET_INVERTING").toString());
    // a complete database without an inverted index cannot be searched
    assertEquals("NRCP/1.0 33 Unable to activate NRindex", admin.call("DATABASE ACTIVATE Books"));
    // DEACTIVATE takes no name, and afterwards GET_ACTIVE lists nothing.
    assertEquals(OK, admin.call("DATABASE DEACTIVATE"));
    assertEquals("[" + OK + "]", admin.list("DATABASE GET_ACTIVE").toString());
  }

  @Test public void altServers() throws Exception {
    // This server acts as its own alternate, so GET_ALL can query a live admin port.
    String me = "127.0.0.1 " + port;
    // The port field must be a number.
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("ALT_SERVER SET 127.0.0.1 x 5 5 5 T"));
    assertEquals(OK, admin.call("ALT_SERVER SET " + me + " 5 5 5 T"));
    assertEquals("[" + OK + ", ALT_SERVER " + me + " 5 5 5 T]", admin.list("ALT_SERVER GET").toString());
    assertEquals("NRCP/1.0 29 Unknown alternate server", admin.call("ALT_SERVER SET_CATALOG Sales nohost 1"));
    // An unknown database gives 28 here, not 12.
    assertEquals("NRCP/1.0 28 Unable to set alternate server", admin.call("ALT_SERVER SET_CATALOG Nosuch " + me));
    assertEquals(OK, admin.call("ALT_SERVER SET_CATALOG Sales " + me));
    assertEquals("[" + OK + ", ALT_SERVER " + me + " 5 5 5 T]", admin.list("ALT_SERVER GET_CATALOG Sales").toString());
    // After DELETE_CATALOG, Sales lists no alternate server again.
    assertEquals(OK, admin.call("ALT_SERVER DELETE_CATALOG Sales " + me));
    assertEquals("[" + OK + "]", admin.list("ALT_SERVER GET_CATALOG Sales").toString());
    // GET_ALL asks each enabled server (here this one, without a login) and merges the answers
    assertEquals("[" + OK + ", ALT_SERVER " + me + " 5 5 5 T]", admin.list("ALT_SERVER GET_ALL").toString());
    // GET_DERIVED keeps only the servers the others know and this one does not
    assertEquals("[" + OK + "]", admin.list("ALT_SERVER GET_DERIVED").toString());
    // Deleting the server leaves the global list empty for other tests.
    assertEquals(OK, admin.call("ALT_SERVER DELETE " + me));
    assertEquals("[" + OK + "]", admin.list("ALT_SERVER GET").toString());
  }

  @Test public void searchSwitch() throws Exception {
    // SEARCH ENABLE needs a login, so the second session is refused.
    assertEquals("NRCP/1.0 4 Access denied", second.call("SEARCH ENABLE"));
    assertEquals(OK, admin.call("SEARCH DISABLE"));
    // The switch reads back as F or T.
    assertEquals("[" + OK + ", SEARCH F]", admin.list("SEARCH IS_ENABLED").toString());
    assertEquals(OK, admin.call("SEARCH ENABLE"));
    assertEquals("[" + OK + ", SEARCH T]", admin.list("SEARCH IS_ENABLED").toString());
  }

  @Test public void statistics() throws Exception {
    // Statistics is given the Version entry so STAT GET has a known line to check.
    Statistics.put("Version", AdminService.version());
    Vector v = admin.list("STAT GET");
    assertEquals(OK, v.elementAt(0));
    assertEquals(true, v.contains("STAT \"Version\" \"1.20\""));
    // The two memory figures are always the last two data lines.
    assertEquals(true, ((String) v.elementAt(v.size() - 2)).startsWith("STAT \"Total memory\" \""));
    assertEquals(true, ((String) v.elementAt(v.size() - 1)).startsWith("STAT \"Free memory\" \""));
  }

  @Test public void cloneAndDelete() throws Exception {
    assertEquals(OK, admin.call("DATABASE CREATE Old"));
    assertEquals(OK, admin.call("DATABASE SET_COMMENT Old kept"));
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("DATABASE CLONE Nosuch New"));
    // A clone may not take the name of an existing database.
    assertEquals("NRCP/1.0 10 NRindex already exists", admin.call("DATABASE CLONE Old Sales"));
    assertEquals(OK, admin.call("DATABASE CLONE Old New"));
    // The clone carries the source's comment.
    assertEquals("[" + OK + ", DATABASE \"kept\"]", admin.list("DATABASE GET_COMMENT New").toString());
    DatabaseCatalog.setState("New", DatabaseCatalog.STATE_INDEXING);
    // While New is marked as indexing, both CLONE and DELETE are refused, each with its own code.
    assertEquals("NRCP/1.0 23 Cannot clone a NRindex that is currently being indexed", admin.call("DATABASE CLONE New Newer"));
    assertEquals("NRCP/1.0 5 Indexing in progress", admin.call("DATABASE DELETE New"));
    DatabaseCatalog.setState("New", DatabaseCatalog.STATE_INACTIVE);
    assertEquals(OK, admin.call("DATABASE DELETE New"));
    // deleting a database drops its scheduled requests
    write("etc/Schedule.lst", "20991231235900 1 \"Old\" NRCP/1.0 INVERT UPDATE T Old\n"
        + "20991231235900 1 \"Sales\" NRCP/1.0 INVERT UPDATE T Sales\n");
    // Loading the file puts both entries in the schedule, so DELETE Old must write the file back
    // without Old's line.
    ScheduleFile.load("etc/Schedule.lst");
    assertEquals(OK, admin.call("DATABASE DELETE Old"));
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("DATABASE DELETE Old"));
    assertEquals("20991231235900 1 \"Sales\" NRCP/1.0 INVERT UPDATE T Sales\n", read("etc/Schedule.lst"));
  }

  @Test public void pathAndRename() throws Exception {
    assertEquals(OK, admin.call("DATABASE CREATE Before"));
    // A database lives under database/<name>. RENAME moves that folder and keeps the comment.
    assertEquals("[" + OK + ", DATABASE \"database/Before\"]", admin.list("DATABASE GET_PATH Before").toString());
    assertEquals("[NRCP/1.0 12 No such NRindex]", admin.list("DATABASE GET_PATH Nosuch").toString());
    assertEquals("[NRCP/1.0 1 Syntax Error]", admin.list("DATABASE GET_PATH").toString());
    assertEquals(OK, admin.call("DATABASE SET_COMMENT Before moved"));
    assertEquals(OK, admin.call("DATABASE RENAME Before After"));
    assertEquals("[" + OK + ", DATABASE \"moved\"]", admin.list("DATABASE GET_COMMENT After").toString());
    assertEquals("[" + OK + ", DATABASE \"database/After\"]", admin.list("DATABASE GET_PATH After").toString());
    // The old folder is gone after the rename.
    assertEquals(false, new File("database/Before").exists());
    assertEquals("[NRCP/1.0 12 No such NRindex]", admin.list("DATABASE GET_PATH Before").toString());
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("DATABASE RENAME Nosuch Other"));
    // RENAME needs both names.
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("DATABASE RENAME After"));
  }

  /** Job 2: a database indexed by admin verbs alone, then activated and searched. */
  @Test public void indexByAdminVerbs() throws Exception {
    // These folders are relative to the copy of the install root the test runs in.
    new File("docs").mkdir();
    new File("tmp").mkdir();
    write("docs/a.html", "<html><head><title>Fruit</title></head><body>An apple and a pear.</body></html>\n");
    write("docs/c.txt", "apple pie with fig\n");
    String docs = "file://" + new File("docs").getAbsolutePath() + "/";
    assertEquals(OK, admin.call("DATABASE CREATE Fruit"));
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("URL NEW Nosuch"));
    assertEquals(OK, admin.call("URL NEW Fruit"));
    // The type letter must be one the server knows: X is refused, while H and T are accepted.
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("URL SET F " + docs + "a.html X P F"));
    assertEquals(OK, admin.call("URL SET F " + docs + "a.html H P F"));
    assertEquals(OK, admin.call("URL SET F " + docs + "c.txt T P F"));
    assertEquals(OK, admin.call("URL SAVE"));
    assertEquals("[" + OK + ", URL F " + docs + "a.html H P F, URL F " + docs + "c.txt T P F]",
        admin.list("URL GET Fruit").toString());
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("INVERT START T key Nosuch"));
    // START runs the build on the background thread IndexCommands.indexer.
    assertEquals(OK, admin.call("INVERT START F key Fruit"));
    // GET_STATUS needs no login
    do {
      // The loop polls every 200 ms until the database reports state 3, checking meanwhile that
      // the session without a login gets status answers. join then waits until the thread has
      // ended.
      Thread.sleep(200);
      assertEquals(OK, second.list("INVERT GET_STATUS").elementAt(0));
    } while (!admin.list("DATABASE GET_STATE Fruit").contains("DATABASE 3"));
    IndexCommands.indexer.join();
    // the last phase (5, the character tree) at 100 percent
    assertEquals("[" + OK + ", INVERT PROGRESS 5 100]", second.list("INVERT GET_STATUS").toString());
    // the inversion leaves the url list as it was saved
    assertEquals("[" + OK + ", URL F " + docs + "a.html H P F, URL F " + docs + "c.txt T P F]",
        admin.list("URL GET Fruit").toString());
    // URL NEW MOD writes index.mod: UPDATE takes its '-' lines out of the index and adds its '+' lines
    write("docs/d.txt", "apple crumble\n");
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("INVERT UPDATE F Nosuch"));
    // With MOD, the following SETs take a leading - or + to mark a removal or an addition.
    assertEquals(OK, admin.call("URL NEW Fruit MOD"));
    assertEquals(OK, admin.call("URL SET - " + docs + "c.txt T P F"));
    assertEquals(OK, admin.call("URL SET + " + docs + "d.txt T P F"));
    assertEquals(OK, admin.call("URL SAVE"));
    assertEquals(OK, admin.call("INVERT UPDATE F Fruit"));
    IndexCommands.indexer.join();
    // STOP still answers OK after the update has ended.
    assertEquals(OK, admin.call("INVERT STOP"));
    // ACTIVATE hands its new SearcherAllocator to SearchState's observers. The lambda stores it in
    // this array, since a lambda can only write through an effectively final variable.
    final SearcherAllocator[] pool = new SearcherAllocator[1];
    Observer o = (state, arg) -> pool[0] = (SearcherAllocator) arg;
    SearchState.getInstance().addObserver(o);
    assertEquals(OK, admin.call("DATABASE ACTIVATE Fruit"));
    SearchState.getInstance().deleteObserver(o);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // handleRequest runs one NRSP request on an unconnected socket and writes the reply to out.
    // a.html and the added d.txt must be found, and the removed c.txt must not.
    new SearchConnection(new java.net.Socket(), pool[0], new PrintStream(out, true))
        .handleRequest(new SearchRequest("NRSP/1.0 FIND RAW LOCAL QUERY \"apple\""));
    assertEquals(out.toString(), true, out.toString().contains("file:" + docs.substring(7) + "a.html") && out.toString().contains("d.txt")
        && !out.toString().contains("c.txt"));
  }

  /** A build stopped (as INVERT STOP does) before its inverter exists ends as stopped by the user. */
  @Test public void stopBeforeTheInverter() throws Exception {
    assertEquals(OK, admin.call("DATABASE CREATE Halted"));
    final CountDownLatch listing = new CountDownLatch(1);
    // The overridden loadFileList signals the latch and then sleeps, holding the build in its
    // listing step so cancel arrives before any inverter exists.
    InversionThread build = new InversionThread("Halted", false, false) {
      protected boolean loadFileList(String fileID) {
        listing.countDown();
        try { Thread.sleep(500); } catch (InterruptedException e) { }
        return true;
      }
    };
    build.start();
    listing.await();
    build.cancel();
    // The database falls back to state 1, and GET_STATUS reports the cancellation.
    assertEquals("[" + OK + ", DATABASE 1]", admin.list("DATABASE GET_STATE Halted").toString());
    assertEquals(true, second.list("INVERT GET_STATUS").contains("INVERT EXCEPTION \"Indexing terminated by user\""));
  }

  /** FILE: a database's url-to-directory map and its extension-to-parser table. */
  @Test public void fileMapAndExtensions() throws Exception {
    new File("files/sub").mkdirs();
    write("files/a.txt", "x\n");
    String dir = new File("files").getAbsolutePath();
    assertEquals(OK, admin.call("FILE NEW_MAP Sales"));
    // SET_MAP checks that the directory exists.
    assertEquals("NRCP/1.0 25 Invalid directory", admin.call("FILE SET_MAP http://docs/ /nosuch"));
    assertEquals(OK, admin.call("FILE SET_MAP http://docs/ " + dir));
    assertEquals(OK, admin.call("FILE SAVE_MAP"));
    assertEquals("[" + OK + ", FILE http://docs/ " + dir + "]", admin.list("FILE GET_MAP Sales").toString());
    Vector listing = admin.list("FILE LIST Sales http://docs/");
    // The status line plus two entries: T for the folder sub and F for the file a.txt.
    assertEquals(3, listing.size());
    assertEquals(true, listing.contains("FILE T sub") && listing.contains("FILE F a.txt"));
    // A path that climbs above the mapped folder lists nothing.
    assertEquals("[" + OK + "]", admin.list("FILE LIST Sales http://docs/../..").toString());
    // a listing without its url still ends with END
    assertEquals("NRCP/1.0 1 Syntax Error", admin.call("FILE LIST Sales"));
    // The END left over from the failed LIST is read as this call's status, and PING's OK is read
    // on the next line.
    assertEquals("END", admin.call("ADMIN PING"));
    assertEquals(OK, admin.in.readLine());
    // each database lists through its own map
    assertEquals(OK, admin.call("DATABASE CREATE Other"));
    assertEquals(OK, admin.call("FILE NEW_MAP Other"));
    assertEquals(OK, admin.call("FILE SET_MAP http://docs/ " + dir + "/sub"));
    assertEquals(OK, admin.call("FILE SAVE_MAP"));
    // Saving Other's map does not change Sales' listing, and Other's map points at the empty sub
    // folder, so it lists nothing.
    assertEquals(3, admin.list("FILE LIST Sales http://docs/").size());
    assertEquals("[" + OK + "]", admin.list("FILE LIST Other http://docs/").toString());
    // GET_MAP of one database leaves the lookup cache with that database's map
    admin.list("FILE GET_MAP Sales");
    assertEquals(3, admin.list("FILE LIST Sales http://docs/").size());
    assertEquals(true, admin.list("FILE GET_DEFAULT_EXT").contains("FILE txt \"Text\""));
    assertEquals(true, admin.list("FILE GET_PARSERS").contains("FILE \"HTML\""));
    // Only supported protocols are accepted, and ftp is not one of them.
    assertEquals("NRCP/1.0 46 Unsupported internet protocol", admin.call("FILE VALIDATE ftp://docs/"));
    assertEquals(OK, admin.call("FILE NEW_EXT Sales"));
    // Only parser names the server knows are accepted.
    assertEquals("NRCP/1.0 44 Invalid parser", admin.call("FILE SET_EXT doc Word"));
    assertEquals(OK, admin.call("FILE SET_EXT text Text"));
    assertEquals(OK, admin.call("FILE SAVE_EXT"));
    assertEquals("[" + OK + ", FILE text \"Text\"]", admin.list("FILE GET_EXT Sales").toString());
  }

  /** Job 3: a timed request is listed, then replayed through the admin port at its time. */
  @Test public void schedule() throws Exception {
    Vector time = admin.list("SCHEDULE GET_TIME");
    assertEquals(OK, time.elementAt(0));
    // Times are 14 digits, the form TimeUtil.format gives.
    assertEquals(true, ((String) time.elementAt(1)).matches("SCHEDULE \\d{14}"));
    String request = "NRCP/1.0 DATABASE SET_COMMENT Sales nightly";
    // A time in the past is refused with 31, and an unknown database with 12.
    assertEquals("NRCP/1.0 31 Specified time has passed", admin.call("SCHEDULE SET 20000101000000 1 Sales " + request));
    assertEquals("NRCP/1.0 12 No such NRindex", admin.call("SCHEDULE SET 20991231235900 1 Nosuch " + request));
    // Two seconds ahead, so the request is accepted and falls due soon after.
    String stamp = TimeUtil.format(new Date(System.currentTimeMillis() + 2000));
    assertEquals(OK, admin.call("SCHEDULE SET " + stamp + " 1 Sales " + request));
    // GET and Schedule.lst list the same fields in different orders.
    assertEquals(true, admin.list("SCHEDULE GET").contains("SCHEDULE " + stamp + " " + request + " \"Sales\" 1"));
    assertEquals(true, read("etc/Schedule.lst").contains(stamp + " 1 \"Sales\" " + request));
    // the Scheduler logs in for the request, so this session ends while it waits
    admin.out.println("NRCP/1.0 ADMIN LOGOUT");
    // Polls for up to 10 seconds for the comment that the replayed request sets.
    for (int i = 0; i < 100 && !"nightly".equals(DatabaseCatalog.getComment("Sales")); i++)
      Thread.sleep(100);
    assertEquals("nightly", DatabaseCatalog.getComment("Sales"));
    // Reconnects and retries LOGIN until the Scheduler's session has ended and the login is free
    // again.
    do {
      admin = new Client(port);
    } while (!admin.call("ADMIN LOGIN nradmin secret").equals(OK));
    // A request that has run is removed from Schedule.lst.
    assertEquals(false, read("etc/Schedule.lst").contains(request));
  }

  /** Job 4: a line naming SERVER host port goes to that admin service and its answer comes back. */
  @Test public void relayToAnotherServer() throws Exception {
    int other = JobsInRoot.freePort();
    // Nothing listens on the new port yet, so the relay fails with 41.
    assertEquals("NRCP/1.0 41 Unable to establish connection to remote server",
        second.call("SERVER 127.0.0.1 " + other + " ADMIN PING"));
    new AdminService(other);
    // Once a service runs there, the answer of the other server is passed back line by line.
    assertEquals("[" + OK + ", ADMIN \"1.20\"]", second.list("SERVER 127.0.0.1 " + other + " ADMIN GET_VERSION").toString());
    // the local login rule comes first
    assertEquals("NRCP/1.0 4 Access denied", second.call("SERVER 127.0.0.1 " + other + " DATABASE GET_CATALOG"));
  }
}
