package itm.nr.invert;

import static org.junit.Assert.*;

import itm.nr.ctree.AbstractAccessTree;
import itm.nr.ctree.CtreeFactory;
import itm.nr.ctree.Query;
import itm.nr.parse.ParsedDocument;
import itm.nr.util.DocPath;
import itm.nr.util.ProgressCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The inversion jobs. The parsers read database/db.cat and the master vector builder writes its
 * tmp.mv files relative to the working directory, so InvertJobsTest runs these in a JVM started in
 * a temporary directory, as the server runs in its install root.
 */
public class InvertJobs {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Records the last value reported for each phase. */
  static class Progress extends ProgressCallback {
    int[] last = new int[6];
    public void update(int phase, int value) { last[phase] = value; }
  }

  private void write(String name, String text) throws IOException {
    FileWriter out = new FileWriter(new File(tmp.getRoot(), name));
    out.write(text);
    out.close();
  }

  private String url(String name) {
    return "file://" + new File(tmp.getRoot(), name).getPath();
  }

  /** A database directory whose FileList.lst names two HTML files and a text file. */
  private String database() throws IOException {
    write("a.html", "<html><head><title>Fruit</title></head>\n<body>\nAn apple and a pear.\n</body></html>\n");
    write("b.html", "<html><body>\n<p>The plum and the pear</p>\n<p>A fig</p>\n</body></html>\n");
    write("c.txt", "apple pie with fig\n");
    write("FileList.lst", url("a.html") + " 1 1\n" + url("b.html") + " 1 1\n" + url("c.txt") + " 2 1\n");
    write("StopWord.lst", "\"the\" 1 1\n");
    return tmp.getRoot().getPath() + "/";
  }

  /** The keys of the documents that hold word, found through the term tree and its vector in index.idx. */
  static List<DocPath> keysOf(String stem, String word) throws Exception {
    AbstractAccessTree tree = CtreeFactory.createCtree(stem);
    tree.loadTree();
    Query q = new Query();
    q.prefix = word;
    tree.search(q);
    List<DocPath> found = new ArrayList<DocPath>();
    if (!q.found) return found;
    RandomAccessFile idx = new RandomAccessFile(stem + ".idx", "r");
    idx.seek(q.end);
    RangeVector[] nodes = new RangeVector[20];
    for (int i = 0; i < nodes.length; i++) nodes[i] = new RangeVector();
    readTree(idx, nodes, new byte[20], 0, found);
    idx.close();
    return found;
  }

  /** Walks a vector tree the way IndexSearch.readTree does; each leaf path is a master vector key. */
  private static void readTree(RandomAccessFile f, RangeVector[] nodes, byte[] path, int level, List<DocPath> out)
      throws Exception {
    RangeVector node = nodes[level];
    node.read(f);
    short item = -1;
    if ((node.header & 0x60) == 0 && (node.flags & 0x10) == 0) {
      for (int i = 0; i < node.getCount(); i++) {
        path[level] = (byte)(item = node.nextItem(item));
        readTree(f, nodes, path, level + 1, out);
      }
    } else if ((node.flags & 0x10) != 0) {
      if ((node.header & 0x20) == 0) f.skipBytes(node.getValue());
      out.add(entry(path, level));
    } else if ((node.header & 0x40) != 0) {
      for (int i = 0; i < node.getCount(); i++) {
        path[level] = (byte)(item = node.nextItem(item));
        out.add(entry(path, level + 1));
      }
    } else
      out.add(entry(path, level));
  }

  private static DocPath entry(byte[] path, int len) {
    DocPath p = new DocPath();
    p.setPath(path, (byte)len);
    return p;
  }

  private static DocPath key(int entry) throws Exception {
    DocPath p = new DocPath();
    p.setValue(entry, (byte)4);
    return p;
  }

  /** The urls of the documents that hold word, each read from index.mv; deleted ones are left out. */
  static Set<String> documentsOf(String dir, String word) throws Exception {
    MasterVector mv = new MasterVector(dir + "index");
    Set<String> urls = new HashSet<String>();
    ParsedDocument doc = new ParsedDocument();
    for (DocPath key : keysOf(dir + "index", word))
      if (mv.readEntry(key, doc)) urls.add(doc.url.toString());
    return urls;
  }

  private Set<String> urls(String... names) {
    Set<String> s = new HashSet<String>();
    for (String n : names) s.add("file:" + new File(tmp.getRoot(), n).getPath());
    return s;
  }

  @Test
  public void invertingADatabaseGivesTheDocumentsOfEachWord() throws Exception {
    String dir = database();
    new JavaInverter(false, false).handle(new Progress(), dir);
    for (String f : new String[] {"index.mv", "index.idx", "index.ct", "index.acc", "valid.ct", "valid.acc"})
      assertTrue(f, new File(dir + f).length() > 0);
    assertEquals(urls("a.html", "c.txt"), documentsOf(dir, "apple"));
    assertEquals(urls("a.html", "b.html"), documentsOf(dir, "pear"));
    assertEquals(urls("b.html"), documentsOf(dir, "plum"));
    assertEquals(urls("b.html", "c.txt"), documentsOf(dir, "fig"));
    assertEquals(urls(), documentsOf(dir, "grape"));
    assertEquals(urls(), documentsOf(dir, "the"));     // a stop word
    ParsedDocument doc = new ParsedDocument();
    assertTrue(new MasterVector(dir + "index").readEntry(key(0), doc));
    assertEquals("Fruit", doc.getContent().getTitle().toString());
    // an index file that can't be written stops the inversion with the error
    VectorBuilder vectors = new VectorBuilder(dir + "index.pth", dir + "WordList.dat", dir + "index");
    vectors.openIndex(dir + "broken.idx");
    assertTrue(vectors.readNextTerm());
    vectors.build();
    vectors.closeIndexQuietly();
    try {
      vectors.walk(0);
      fail("write error not reported");
    } catch (IOException expected) {}
  }

  /** b.html is a paragraph document (record definition 1): each of its words counts once, in one record. */
  @Test
  public void aParagraphDocumentCountsEachWordOnce() throws Exception {
    String dir = database();
    new JavaInverter(false, false).handle(new Progress(), dir);
    // index.lst: each term with the number of records that hold it
    String terms = new String(java.nio.file.Files.readAllBytes(new File(dir + "index.lst").toPath()));
    assertTrue(terms, terms.contains("\"plum\" 1 ") && terms.contains("\"fig\" 2 "));    // fig: b.html and c.txt
  }

  @Test
  public void reinversionSkipsBadLinesAndForgetsTheEarlierList() throws Exception {
    String dir = database();
    new JavaInverter(false, false).handle(new Progress(), dir);
    write("FileList.lst", "junk\n" + url("gone.html") + " 1 1\n" + url("c.txt") + " 2 1\n");
    new JavaInverter(false, false).handle(new Progress(), dir);
    assertEquals(urls("c.txt"), documentsOf(dir, "apple"));
    assertEquals(urls(), documentsOf(dir, "pear"));
    String valid = new String(java.nio.file.Files.readAllBytes(new File(dir + "valid.lst").toPath()));
    assertEquals("\"" + url("c.txt") + "\"  0 0\n\"zzzzz@___Fake___Token___@zzzzz\" 1 1\n", valid);
  }

  /** Nothing of a larger earlier inversion, or of a stopped one, stays in the index files or the terms. */
  @Test
  public void reinversionKeepsNothingOfALargerOrStoppedInversion() throws Exception {
    String dir = database();
    new JavaInverter(false, false).handle(new Progress(), dir);
    String[] files = {"index.mv", "index.idx", "index.pth"};
    long[] sizes = new long[files.length];
    for (int i = 0; i < files.length; i++) sizes[i] = new File(dir + files[i]).length();
    String list = new String(java.nio.file.Files.readAllBytes(new File(dir + "FileList.lst").toPath()));
    StringBuilder words = new StringBuilder();
    for (int i = 0; i < 31000; i++) words.append("zebra").append(i % 50).append(' ');   // more than one term batch
    write("z.txt", words.toString());
    write("FileList.lst", list + url("z.txt") + " 2 1\n");
    new JavaInverter(false, false).handle(new Progress(), dir);
    final JavaInverter inverter = new JavaInverter(false, false);
    try {
      inverter.handle(new Progress() {
        public void update(int phase, int value) { inverter.end(); }
      }, dir);
      fail("not stopped");
    } catch (IOException expected) {}
    write("FileList.lst", list);
    new JavaInverter(false, false).handle(new Progress(), dir);
    for (int i = 0; i < files.length; i++)
      assertEquals(files[i], sizes[i], new File(dir + files[i]).length());
    String terms = new String(java.nio.file.Files.readAllBytes(new File(dir + "index.lst").toPath()));
    assertFalse(terms, terms.contains("zebra"));
    assertEquals(urls("a.html", "c.txt"), documentsOf(dir, "apple"));
  }

  @Test
  public void deletedUrlsAreMarkedInTheMasterVector() throws Exception {
    String dir = database();
    new JavaInverter(false, false).handle(new Progress(), dir);
    DeleteList list = new DeleteList(dir);
    list.add(url("a.html"));
    list.add("file:///nowhere.html");
    list.open();
    MasterVector.deleteEntries(dir, "index.mv", list);
    list.close();
    assertEquals(urls("c.txt"), documentsOf(dir, "apple"));
    assertEquals(urls("b.html"), documentsOf(dir, "pear"));
  }

  @Test
  public void inversionReportsProgressAndStopsWhenEnded() throws Exception {
    String dir = database();
    Progress done = new Progress();
    new JavaInverter(false, false).handle(done, dir);
    assertEquals(100, done.last[1]);
    assertEquals(100, done.last[4]);
    assertTrue(done.last[5] > 0);

    new File(dir + "index.ct").delete();
    final JavaInverter inverter = new JavaInverter(false, false);
    Progress stopping = new Progress() {
      public void update(int phase, int value) { super.update(phase, value); inverter.end(); }
    };
    try {
      inverter.handle(stopping, dir);
      fail("not stopped");
    } catch (IOException expected) {
      assertEquals("Inversion stopped", expected.getMessage());
    }
    assertFalse(new File(dir + "index.ct").exists());
  }
}
