package itm.nr.search;

import static itm.nr.serve.JobsInRoot.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.invert.JavaInverter;
import itm.nr.pdf.PdfJobsTest;
import itm.nr.util.Config;
import itm.nr.util.NoOpProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search jobs as the search service calls them. Run by SearchTest in a JVM whose working
 * directory is a temporary install root: a database built by JavaInverter from a few documents
 * is made active there, and each query goes through the searcher.
 */
public class SearchJobs {

  private static final String FIND = "NRSP/1.0 FIND RAW LOCAL ";
  static String dir;
  private static DBSearcher searcher;

  @BeforeClass public static void database() throws Exception {
    new File("etc").mkdir();
    new File("tmp").mkdir();
    write("etc/Ext.lst", "html=HTML\n");
    write("etc/Server.cfg", "TEMP_HTML_DIR=A TEMP_HTML_DIR Temp tmp \"\"\n"
        + "HIGHLIGHT=A HIGHLIGHT Highlight F \"\"\n"
        + "PAGE_ON_DEMAND=A PAGE_ON_DEMAND Pages None \"\"\n"
        + "PAGE_ON_DEMAND_CGI_PATH=A PAGE_ON_DEMAND_CGI_PATH Cgi cgi \"\"\n"
        + "OLD_URL_PREFIX=A OLD_URL_PREFIX Old \"\" \"\"\n"
        + "NEW_URL_PREFIX=A NEW_URL_PREFIX New \"\" \"\"\n"
        + "TEMP_HTML_URL=A TEMP_HTML_URL Url http://results \"\"\n"
        + "NO_RESULT_URL=A NO_RESULT_URL None http://results/none.html \"\"\n"
        + "CASCADE=A CASCADE Cascade T \"\"\n"
        + "SEARCHERS_MIN=A SEARCHERS_MIN Searchers 2 \"\"\n"
        + "PDF_PAGING=A PDF_PAGING Paging T \"\"\n");
    Config.load("etc/Server.cfg");
    DatabaseCatalog.addDatabase("Docs");
    dir = new File(DatabaseCatalog.getPath("Docs")).getAbsolutePath() + "/";
    write(dir + "a.html", "<html><head><title>Fruit</title><meta name=\"author\" content=\"Smith\"></head>\n"
        + "<body>An apple and a pear. The apple is red.</body></html>\n");
    write(dir + "b.html", "<html><head><title>Orchard</title></head><body>The plum and the pear and a fig.</body></html>\n");
    write(dir + "c.txt", "apple pie with fig\n");
    write(dir + "d.dp", "paper about plum\n");
    write(dir + "Fields.lst", "AUTHOR=40\n");
    write(dir + "FileList.lst", "file://" + dir + "a.html 1 1\nfile://" + dir + "b.html 1 1\n"
        + "file://" + dir + "c.txt 2 1\nfile://" + dir + "d.dp 2 1\n");
    DatabaseCatalog.setFieldStatus("Docs", true);
    new JavaInverter(true, false).handle(new NoOpProgressListener(), dir);
    DatabaseCatalog.setState("Docs", DatabaseCatalog.STATE_ACTIVE);
    searcher = new DBSearcher(1, dir + "index");
  }

  /** Runs a request line through the searcher as the search service does for a RAW reply. */
  private static String search(String line) throws Exception {
    return search(line, searcher);
  }

  private static String search(String line, DBSearcher searcher) throws Exception {
    SearchRequest request = new SearchRequest(line);
    SearchCommand result;
    if (request.getCommand().equals("COUNT"))
      result = new CountSearch("", "here:6011");
    else if (request.getCommand().equals("LIST"))
      result = new ServerSearch("", "here:6011");
    else if (request.getCommand().equals("FUZZY"))
      result = new TranslatedSearchResults("", "here:6011");
    else
      result = new SearchResults("", "here:6011");
    result.process(request, searcher);
    if (result instanceof SearchResults)
      ((SearchResults)result).updateItems(Config.getOldUrlPrefix(), Config.getNewUrlPrefix());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    result.write(new PrintStream(out, true));
    return out.toString().replace(dir, "/");
  }

  /** The URL lines of a reply, in order. */
  private static String urls(String reply) {
    StringBuffer b = new StringBuffer();
    String[] lines = reply.split("\n");
    for (int i = 0; i < lines.length; i++)
      if (lines[i].startsWith("URL ")) b.append(lines[i]).append('\n');
    return b.toString();
  }

  private static void set(String keyword, String value) throws Exception {
    Config.setPending(keyword, value);
    Config.commit();
  }

  /** Job 1: FIND RAW LOCAL with each operator, wildcard, near, fields, MAX, NOSORT and FIRST. */
  @Test public void findRawLocal() throws Exception {
    assertEquals("SERVER here:6011\nFREQ 3\nHITS 1 2\n"
        + "URL 2  file:/a.html  135\nCONTENT An apple and a pear. The apple is red.\nTITLE Fruit\n"
        + "URL 1  file:/c.txt  19\nCONTENT apple pie with fig\n", search(FIND + "QUERY \"apple\""));
    assertEquals("URL 1  file:/a.html  135\n", urls(search(FIND + "QUERY \"pear\" & \"apple\"")));
    assertEquals(3, urls(search(FIND + "QUERY \"pear\" | \"fig\"")).split("\n").length);
    assertEquals("URL 1  file:/b.html  94\n", urls(search(FIND + "QUERY \"pear\" ! \"apple\"")));
    String xor = urls(search(FIND + "QUERY \"pear\" ^ \"apple\""));
    assertTrue(xor, xor.contains("b.html") && xor.contains("c.txt") && !xor.contains("a.html"));
    assertEquals(4, urls(search(FIND + "QUERY \"p*\"")).split("\n").length);
    assertEquals("URL 1  file:/a.html  135\n", urls(search(FIND + "QUERY ~ \"apple\" \"pear\"")));
    String field = search(FIND + "USERFIELDS QUERY \"author = smith\"");
    assertTrue(field, field.endsWith("URL 1  file:/a.html  135\nCONTENT An apple and a pear. The apple is red.\n"
        + "TITLE Fruit\nUSERFIELD \nUSERFIELD \nUSERFIELD \nUSERFIELD \n"));
    assertTrue(search(FIND + "MAX=1 QUERY \"apple\"").startsWith("SERVER here:6011\nFREQ 2\nHITS 1 1\nURL 2  file:/a.html"));
    String second = search(FIND + "NOSORT FIRST=2 QUERY \"p*\"");
    assertTrue(second, second.startsWith("SERVER here:6011\nFREQ 3\nHITS 2 4\n"));
    assertEquals(3, urls(second).split("\n").length);
  }

  /** DiffSearch's branches for a term that is not in the index (an empty operand) and nesting. */
  @Test public void operatorsWithAMissingTerm() throws Exception {
    assertEquals("SERVER here:6011\n", search(FIND + "QUERY \"pear\" & \"grape\""));
    assertEquals("SERVER here:6011\n", search(FIND + "QUERY \"grape\""));
    String or = urls(search(FIND + "QUERY \"grape\" | \"fig\""));
    assertTrue(or, or.contains("b.html") && or.contains("c.txt") && or.split("\n").length == 2);
    assertEquals("URL 2  file:/a.html  135\nURL 1  file:/c.txt  19\n", urls(search(FIND + "QUERY \"apple\" ! \"grape\"")));
    assertEquals("URL 1  file:/b.html  94\n", urls(search(FIND + "QUERY \"fig\" ! \"pie\" ^ \"grape\"")));
    assertEquals(0, new File("tmp").list().length);   // the merges' temporary files are deleted
  }

  /** Job 2: COUNT gives the term's frequency, LIST the terms that start with the prefix. */
  @Test public void countAndList() throws Exception {
    assertEquals("SERVER here:6011\nFREQ 3\n", search("NRSP/1.0 COUNT RAW LOCAL QUERY \"apple\""));
    assertEquals("SERVER here:6011\n", search("NRSP/1.0 COUNT RAW LOCAL QUERY \"grape\""));
    assertEquals("SERVER here:6011\nTERM paper\nTERM pear\nTERM pie\nTERM plum\n",
        search("NRSP/1.0 LIST RAW LOCAL QUERY \"p\""));
  }

  /** Job 3: FUZZY translates the sentence into a near query over its words. */
  @Test public void fuzzySearch() throws Exception {
    assertEquals("~ \"red\" \"apple\" \"pear\"", new sentenceParser("Red apple, pear.").translateQuery());
    assertEquals("URL 1  file:/a.html  135\n", urls(search("NRSP/1.0 FUZZY RAW LOCAL QUERY \"Red apple, pear.\"")));
    assertEquals("", urls(search("NRSP/1.0 FUZZY RAW LOCAL QUERY \"Red plum\"")));
  }

  /** Job 4: .dp URLs by PAGE_ON_DEMAND mode, query terms with HIGHLIGHT, the URL prefix rewrite. */
  @Test public void resultUrls() throws Exception {
    String paper = FIND + "QUERY \"paper\"";
    try {
      assertEquals("URL 1  file:/d.dp  17\n", urls(search(paper)));
      set("PAGE_ON_DEMAND", "CGI");
      assertEquals("URL 1  file:///cgi/@1/d.dp  17\n", urls(search(paper)));
      set("PAGE_ON_DEMAND", "Java Viewer & Byte Server");
      assertEquals("URL 1  file://:7020/d.dp?page=1&query=%22paper%22  17\n", urls(search(paper)));
      set("PAGE_ON_DEMAND", "Java Viewer & CGI");
      assertEquals("URL 1  file://:7020/d.dp?page=1&query=%22paper%22&cgi=%22cgi%22  17\n", urls(search(paper)));
      assertEquals("URL 2  file:/a.html  135\nURL 1  file:/c.txt  19\n", urls(search(FIND + "QUERY \"apple\"")));
      set("HIGHLIGHT", "T");
      assertEquals("URL 1  file:/d.dp?paper  17\n", urls(search(paper)));
      assertEquals("URL 1  file:/b.html?pear  94\n", urls(search(FIND + "QUERY \"pear\" ! \"apple\"")));
      assertEquals("URL 1  file:/a.html?red+apple+pear  135\n",
          urls(search("NRSP/1.0 FUZZY RAW LOCAL QUERY \"Red apple, pear.\"")));
      set("OLD_URL_PREFIX", "file://" + dir);
      set("NEW_URL_PREFIX", "http://docs/");
      assertEquals("URL 1  http://docs/d.dp?paper  17\n", urls(search(paper)));
    } finally {
      set("PAGE_ON_DEMAND", "None");
      set("HIGHLIGHT", "F");
      set("OLD_URL_PREFIX", "");
      set("NEW_URL_PREFIX", "");
    }
  }

  /** Job 6: a database of a PDF and an HTML file; with PDF_PAGING on, a hit in the PDF names its page. */
  @Test public void pdfHitNamesItsPage() throws Exception {
    DatabaseCatalog.addDatabase("Papers");
    String pdir = new File(DatabaseCatalog.getPath("Papers")).getAbsolutePath() + "/";
    Files.write(new File(pdir + "p.pdf").toPath(), PdfJobsTest.textPdf("Harvest",
        "BT /F1 12 Tf 72 720 Td (apple pear) Tj ET", "BT /F1 12 Tf 72 720 Td (quince apple) Tj ET"));
    write(pdir + "h.html", "<html><body>An apple and a plum.</body></html>\n");
    write(pdir + "Fields.lst", "AUTHOR=40\n");
    write(pdir + "FileList.lst", "file://" + pdir + "p.pdf 6 1\nfile://" + pdir + "h.html 1 1\n");
    DatabaseCatalog.setFieldStatus("Papers", true);
    new JavaInverter(true, false).handle(new NoOpProgressListener(), pdir);
    DBSearcher papers = new DBSearcher(2, pdir + "index");
    String quince = search(FIND + "QUERY \"quince\"", papers).replace(pdir, "/");
    assertTrue(quince, quince.endsWith("HITS 1 1\nURL 1  file:/p.pdf  12\n"
        + "CONTENT apple pear quince apple\nTITLE On Page 2 >>> Harvest\n"));
    String apple = search(FIND + "QUERY \"apple\"", papers);
    assertTrue(apple, apple.contains("h.html") && apple.contains("TITLE On Page 1 >>> Harvest\n"));
  }

  /** Job 5: a malformed request line is refused (syntax error) and runs no search. */
  @Test public void malformedRequestLineIsRefused() throws Exception {
    String[] bad = {
      "NRSP/1.0 FIND RAW LOCAL \"cat\"",                    // no QUERY
      "NRSP/2.0 FIND RAW LOCAL QUERY \"cat\"",              // protocol version
      "NRSP/1.0 SEEK RAW LOCAL QUERY \"cat\"",              // verb
      "NRSP/1.0 LIST SIMPLE LOCAL QUERY \"cat\"",           // LIST needs RAW
      "NRSP/1.0 FIND RAW GLOBAL QUERY \"cat\"",             // scope
      FIND + "MAX=x QUERY \"cat\"",                         // option value
      FIND + "FIRST=3 QUERY \"cat\"",                       // FIRST needs NOSORT
      FIND + "QUERY \"cat\"&\"dog\"",                       // operator needs spaces
      FIND + "QUERY cat",                                   // unquoted term
      FIND + "QUERY \"cat\" x \"dog\"",                     // text between terms
      FIND + "QUERY ~\"cat\"",                              // ~ needs a space
      FIND + "QUERY \"pear\" & \"nobody = smith\"",         // a field Fields.lst lacks
    };
    for (int i = 0; i < bad.length; i++)
      assertFalse(bad[i], new SearchRequest(bad[i]).isValid());
    assertEquals("SERVER here:6011\n", search(FIND + "QUERY \"pear\"&\"apple\""));

    SearchRequest r = new SearchRequest(FIND + "USERFIELDS NOSORT FIRST=2 MAX=5 QUERY ~ \"cat\" | \"dog\"");
    assertTrue(r.isValid() && r.isUserFields() && r.isNoSort());
    assertEquals(2, r.getFirstResult());
    assertEquals(5, r.getMaxResults());
    assertEquals("~ \"\u0001cat\" | \"\u0001dog\"", r.getExpression());
  }
}
