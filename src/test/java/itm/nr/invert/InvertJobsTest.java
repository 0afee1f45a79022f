package itm.nr.invert;

import static org.junit.Assert.*;

import itm.nr.ctree.AbstractAccessTree;
import itm.nr.ctree.CharTreeBuilder;
import itm.nr.ctree.CtreeFactory;
import itm.nr.ctree.Query;
import itm.nr.ctree.TermFileReader;
import itm.nr.util.DocPath;
import itm.nr.util.NoOpProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InvertJobsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Entry numbers of the documents that hold word, read the way IndexSearch reads them. */
  static List<Integer> documentsOf(String stem, String word) throws Exception {
    AbstractAccessTree tree = CtreeFactory.createCtree(stem);
    tree.loadTree();
    Query q = new Query();
    q.prefix = word;
    tree.search(q);
    List<Integer> found = new ArrayList<Integer>();
    if (!q.found) return found;
    RandomAccessFile idx = new RandomAccessFile(stem + ".idx", "r");
    idx.seek(q.end);
    RangeVector[] nodes = new RangeVector[20];
    for (int i = 0; i < nodes.length; i++) nodes[i] = new RangeVector();
    readTree(idx, nodes, new byte[20], 0, found);
    idx.close();
    return found;
  }

  private static void readTree(RandomAccessFile f, RangeVector[] nodes, byte[] path, int level, List<Integer> out)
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

  private static int entry(byte[] path, int len) throws Exception {
    DocPath p = new DocPath();
    p.setPath(path, (byte)Math.min(len, 4));
    return p.toInt();
  }

  @Test
  public void termVectorsGiveTheDocumentsOfAWord() throws Exception {
    String dir = tmp.getRoot().getPath() + "/";
    String[][] docs = {{"apple", "pear", "apple"}, {"pear", "plum"}, {"apple", "fig"}};
    RandomAccessFile paths = new RandomAccessFile(dir + "paths", "rw");
    TermList terms = new TermList(dir, new NoOpProgressListener());
    for (int n = 0; n < docs.length; n++) {
      DocPath p = new DocPath();
      p.setValue(n, (byte)4);
      p.documentLevel = 4;
      int offset = (int)paths.getFilePointer();
      p.write(paths);
      for (String w : docs[n]) terms.addTerm(w, offset);
    }
    paths.close();
    terms.finish();
    assertEquals(4, terms.count(dir + "WordList.dat"));

    VectorBuilder vectors = new VectorBuilder(dir + "paths", dir + "WordList.dat", dir + "index");
    vectors.openIndex(dir + "index.idx");
    PrintStream list = new PrintStream(dir + "index.lst");
    while (vectors.readNextTerm()) {
      int offset = vectors.getIndexPosition();
      vectors.build();
      vectors.walk(0);
      vectors.reset();
      list.println("\"" + vectors.getTerm() + "\" " + vectors.getDocumentCount() + " " + offset);
    }
    list.close();
    vectors.close();
    TermFileReader reader = new TermFileReader(dir + "index.lst", true);
    new CharTreeBuilder(dir + "index", dir + "index.lst", reader, 1, 4, new NoOpProgressListener()).build((short)1);
    reader.close();

    assertEquals(Arrays.asList(0, 2), documentsOf(dir + "index", "apple"));
    assertEquals(Arrays.asList(0, 1), documentsOf(dir + "index", "pear"));
    assertEquals(Arrays.asList(1), documentsOf(dir + "index", "plum"));
    assertEquals(Arrays.asList(), documentsOf(dir + "index", "grape"));
  }
}
