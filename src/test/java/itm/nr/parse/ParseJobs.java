package itm.nr.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import itm.nr.pdf.PdfJobsTest;
import itm.nr.util.Config;
import itm.nr.util.DocumentException;
import itm.nr.util.FieldMap;
import itm.nr.util.ResultDocument;
import itm.nr.util.Segment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parse jobs through DocumentReader, as the indexer calls it. Run by ParseTest in a JVM whose
 * working directory is a temporary install root holding the indexing database's .usr tables.
 */
public class ParseJobs {

  static final String HTML = "<html><head><title>Alpha &amp; Beta</title>\n"
      + "<meta name=\"author\" content=\"Smith Jones\"></head>\n"
      + "<body><!-- hidden words --><p>first para</p>\n<p>second para &eacute;t&#233;</p></body></html>\n";
  static final String TEXT = "Author: Smith\nplain head\n\n\n\nfirst block here\n\nsecond block there\n";

  @BeforeClass public static void installRoot() throws Exception {
    // the text header "Author: Smith\nplain head\n" keeps 23 characters for TextEntries.usr
    write("etc/Server.cfg", "CHAR_LIMIT=G CHAR_LIMIT \"Text header\" 23 \"\"\n"
        + "PDF_PAGING=A PDF_PAGING Paging T \"\"\n");
    Config.load("etc/Server.cfg");
    write("database/db.cat", "idx=database/idx\n");
    write("database/idx/db.inf", "STATE=2\n");
    write("database/idx/HTMLEntries.usr", "author=Author 3\n");
    write("database/idx/TextEntries.usr", "author:=Author 1\n");
  }

  static File write(String name, String text) throws IOException {
    File f = new File(name);
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
    return f;
  }

  static URL url(String name, String text) throws IOException {
    return write(name, text).getAbsoluteFile().toURI().toURL();
  }

  static FieldMap fields() {
    FieldMap map = new FieldMap();
    map.put("AUTHOR", "40");
    return map;
  }

  static Vector terms(DocumentReader r) throws IOException {
    Vector v = new Vector();
    for (StringBuffer t = r.next(); t != null && t.length() > 0; t = r.next()) v.addElement(t.toString());
    return v;
  }

  @Test public void openPicksTheParserFromTypeOrExtension() throws Exception {
    DocumentReader r = new DocumentReader();
    assertEquals(1, r.open(url("a.html", HTML), (short) 0));
    assertEquals(1, r.open(url("a.shtml", HTML), (short) 0));
    assertEquals(3, r.open(url("a.ps", "%!PS\n"), (short) 0));
    assertEquals(2, r.open(url("a.txt", TEXT), (short) 0));
    assertEquals(1, r.open(url("b.txt", HTML), (short) 1));
    r.close();
  }

  @Test public void openRejectsUnknownTypesAndMissingFiles() throws Exception {
    DocumentReader r = new DocumentReader();
    try {
      r.open(url("c.txt", TEXT), (short) 9);
      fail("type 9 opened");
    } catch (DocumentException e) {
      assertEquals("Unknown document type: 9", e.getMessage());
    }
    try {
      r.open(new File("missing.txt").getAbsoluteFile().toURI().toURL(), (short) 0);
      fail("missing file opened");
    } catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to open"));
    }
  }

  @Test public void typeTableNamesOnlyTypesThatOpen() throws Exception {
    DocumentReader r = new DocumentReader();
    URL u = url("d.txt", TEXT);
    Enumeration names = DocumentReader.getTypeCodes().keys();
    int n = 0;
    URL pdf = url("d.pdf", new String(PdfJobsTest.textPdf(null, "BT ET"), "ISO-8859-1"));
    for (; names.hasMoreElements(); n++) {
      int code = ((Integer) DocumentReader.getTypeCodes().get(names.nextElement())).intValue();
      assertEquals(code, r.open(code == 6 ? pdf : u, (short) code));
    }
    assertEquals(6, n);
    assertTrue(DocumentReader.getTypeCodes().containsKey("Postscript"));
    r.close();
  }

  @Test public void htmlSplitsIntoParagraphsOrOneRecord() throws Exception {
    DocumentReader r = new DocumentReader(fields());
    r.open(url("e.html", HTML), (short) 0);
    ParsedDocument doc = new ParsedDocument();
    r.readInto(1, doc);
    assertEquals(3, doc.itemCount());
    Segment s = doc.nextItem();
    assertEquals(0, s.offset);
    assertEquals(HTML.indexOf("<p>") + 3, s.size);
    doc.clear();
    doc.rewind();
    r.readInto(2, doc);
    assertEquals(1, doc.itemCount());
    assertEquals(HTML.length(), doc.nextItem().size);
    r.close();
  }

  @Test public void htmlGivesTitleTextAndUserFields() throws Exception {
    DocumentReader r = new DocumentReader(fields());
    r.open(url("f.html", HTML), (short) 0);
    ResultDocument res = r.finish();
    assertEquals("Alpha &amp; Beta", res.getTitle().toString());
    String text = res.getContent().toString();
    assertTrue(text, text.startsWith("first para second para &eacute;t&#233;"));
    assertTrue(text, text.indexOf("hidden") < 0);
    assertEquals("Smith Jones", res.getUserField(0));
    // the META value comes first under its field prefix, then the visible text, decoded
    Vector t = terms(r);
    assertEquals("\u0028smith", t.elementAt(0));
    assertEquals("\u0028jones", t.elementAt(1));
    assertTrue(t.toString(), t.contains("\u0001second"));
    assertTrue(t.toString(), t.contains("\u0001\u00e9t\u00e9"));
    r.close();
  }

  @Test public void htmlMetaWithoutQuotesOrWordsLeavesThePageAndBareAmpersandsWhole() throws Exception {
    DocumentReader r = new DocumentReader(fields());
    r.open(url("k.html", "<html><head><meta name=\"author\" content=\"--\"><meta charset=iso-8859-1>"
        + "<title>Notes</title></head><body><p>caf&eacute; R&D and more words here</p></body></html>"), (short) 0);
    ResultDocument res = r.finish();
    assertEquals("Notes", res.getTitle().toString());
    assertEquals("caf&eacute; R&D and more words here", res.getContent().toString());
    assertEquals("[\u0001caf\u00e9, \u0001r&d, \u0001and, \u0001more]", terms(r).subList(0, 4).toString());
    r.close();
  }

  @Test public void textSplitsIntoBlocksAndTokenisesARecord() throws Exception {
    DocumentReader r = new DocumentReader(fields());
    r.open(url("g.txt", TEXT), (short) 0);
    ParsedDocument doc = new ParsedDocument();
    r.readInto(0, doc);
    assertEquals(3, doc.itemCount());
    Segment first = doc.nextItem();
    Segment block = doc.nextItem();
    Segment second = doc.nextItem();
    assertEquals("second block there\n", TEXT.substring(second.offset, second.offset + second.size));
    ResultDocument res = r.finish();
    assertEquals(" Smith", res.getUserField(0));
    // the header lines outside the lexicon make the first record, each block a record of its own
    r.skip(first.offset, first.size);
    assertEquals("[\u0001plain, \u0001head]", terms(r).toString());
    r.skip(block.offset, block.size);
    assertEquals("[\u0001first, \u0001block, \u0001here]", terms(r).toString());
    r.skip(second.offset, second.size);
    assertEquals("[\u0001second, \u0001block, \u0001there]", terms(r).toString());
    r.close();
  }

  @Test public void postscriptGivesTheWordsInParentheses() throws Exception {
    DocumentReader r = new DocumentReader(fields());
    String ps = "%!PS-Adobe\n/F 12 def\n(Hello World) show\n(again) show\n";
    r.open(url("h.ps", ps), (short) 0);
    ParsedDocument doc = new ParsedDocument();
    r.readInto(0, doc);
    assertEquals(1, doc.itemCount());
    assertEquals(ps.length(), doc.nextItem().size);
    r.finish();
    r.skip(0, ps.length());
    assertEquals("[\u0001hello, \u0001world, \u0001again]", terms(r).toString());
    r.close();
  }

  @Test public void textFoldsAccentedIIntoI() throws Exception {
    DocumentReader r = new DocumentReader(fields());
    String text = "Author: Smith\nplain head\n\n\u00cele d\u00eener\n";
    r.open(url("j.txt", text), (short) 0);
    r.finish();
    r.skip(0, text.length());
    assertEquals("[\u0001plain, \u0001head, \u0001ile, \u0001diner]", terms(r).toString());
    r.close();
  }

  @Test(timeout = 20000) public void postscriptEndsAtAnOpenParenthesisAndKeepsEscapedWordsWhole() throws Exception {
    DocumentReader r = new DocumentReader(fields());
    String ps = "%!PS-Adobe\n(a\\(c) show\n(ab\\(c) show\n(unclosed word\n";
    r.open(url("l.ps", ps), (short) 0);
    r.finish();
    r.skip(0, ps.length());
    Vector t = terms(r);
    assertEquals("[\u0001a, \u0001c, \u0001ab, \u0001c, \u0001unclosed, \u0001word]", t.subList(0, 6).toString());
    r.close();
    // a source that can no longer be read ends the words, as its end does
    PsScanner scanner = new PsScanner();
    scanner.source = new CharSource() {
      public void open(URL url) {}
      public void close() {}
      public char read() throws IOException { throw new IOException("unreadable"); }
      public void seek(int index) {}
      public int position() { return 0; }
      public int length() { return 100; }
    };
    assertEquals("", scanner.readWord().toString());
  }

  @Test public void pdfGivesTitleTextAndTheWordsOfEachPage() throws Exception {
    // PDF_PAGING is on: a record a page, its offset the page number; no document title, so the
    // first line is the title
    String pdf = new String(PdfJobsTest.textPdf(null,
        "BT /F1 18 Tf 72 720 Td (Fruit Notes) Tj /F1 12 Tf 0 -30 Td [(An) -300 (app) 20 (le a day)] TJ ET",
        "BT /F1 12 Tf 72 720 Td (Plum wine) Tj ET"), "ISO-8859-1");
    DocumentReader r = new DocumentReader(fields());
    assertEquals(6, r.open(url("i.pdf", pdf), (short) 0));
    ParsedDocument doc = new ParsedDocument();
    r.readInto(4, doc);
    assertEquals(2, doc.itemCount());
    Segment first = doc.nextItem();
    Segment second = doc.nextItem();
    assertEquals(2, second.offset);
    ResultDocument res = r.finish();
    assertEquals("Fruit Notes", res.getTitle().toString());
    assertEquals("Fruit Notes An apple a day Plum wine", res.getContent().toString());
    r.skip(second.offset, second.size);
    assertEquals("[\u0001plum, \u0001wine]", terms(r).toString());
    r.skip(first.offset, first.size);
    assertEquals("[\u0001fruit, \u0001notes, \u0001an, \u0001apple, \u0001a, \u0001day]", terms(r).toString());
    r.close();
  }

  /** Answers each connection with the next canned response. */
  static int serve(final String[] answers) throws IOException {
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    new Thread() {
      public void run() {
        try {
          for (int i = 0; i < answers.length; i++) {
            Socket s = server.accept();
            InputStream in = s.getInputStream();
            for (int last = 0, c; (c = in.read()) >= 0 && !(c == '\n' && last == '\n'); )
              if (c != '\r') last = c;
            OutputStream out = s.getOutputStream();
            out.write(answers[i].getBytes("ISO-8859-1"));
            s.close();
          }
          server.close();
        } catch (Exception e) { }
      }
    }.start();
    return server.getLocalPort();
  }

  @Test public void httpFetchesIntoMemoryOrTheCacheAndRejectsNon200() throws Exception {
    int port = serve(new String[] {
        "HTTP/1.0 200 OK\r\nContent-Length: " + HTML.length() + "\r\n\r\n" + HTML,
        "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n" + TEXT,
        "HTTP/1.0 404 Not Found\r\n\r\n" });
    String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    DocumentReader r = new DocumentReader(fields());
    assertEquals(1, r.open(new URL(base + "/page.html"), (short) 0));
    assertEquals("Alpha &amp; Beta", r.finish().getTitle().toString());
    assertEquals(2, r.open(new URL(base + "/notes.txt"), (short) 0));
    assertEquals(TEXT.length(), new File("cache/httpget.0").length());
    r.finish();
    r.skip(0, TEXT.length());
    assertTrue(terms(r).contains("\u0001first"));
    try {
      r.open(new URL(base + "/gone.html"), (short) 0);
      fail("404 opened");
    } catch (IOException e) {
      assertEquals("HTTP Server returned: 404  Not Found for /gone.html", e.getMessage());
    }
    r.close();
  }

  @Test public void httpRejectsAnErrorStatusWithoutAReason() throws Exception {
    int port = serve(new String[] { "HTTP/1.1 500\r\nContent-Length: 5\r\n\r\noops\n" });
    try {
      new DocumentReader(fields()).open(new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress()
          + ":" + port + "/broken.html"), (short) 0);
      fail("500 opened");
    } catch (IOException e) {
      assertEquals("HTTP Server returned: 500  for /broken.html", e.getMessage());
    }
  }
}
