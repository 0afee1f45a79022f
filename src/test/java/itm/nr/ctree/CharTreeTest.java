package itm.nr.ctree;

import static org.junit.Assert.*;

import itm.nr.util.NoOpProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharTreeTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final List<String> BAN = Arrays.asList("ban", "banana", "band", "bandit", "bank");

  /** count sorted distinct words: the "ban" words and made-up ones. */
  private static List<String> words(int count) {
    List<String> w = new ArrayList<String>(BAN);
    for (int i = 0; w.size() < count; i++) {
      String s = "w" + Integer.toString(i * 7919 % 100000, 36) + (char)('a' + i % 26);
      if (!w.contains(s)) w.add(s);
    }
    Collections.sort(w);
    return w;
  }

  /** Writes the term file as given and builds stem.ct/.acc/.root from it. */
  private String build(String name, String lines, short mode) throws Exception {
    File list = new File(tmp.getRoot(), name + ".lst");
    Writer out = new OutputStreamWriter(new FileOutputStream(list), "ISO-8859-1");
    out.write(lines);
    out.close();
    String stem = new File(tmp.getRoot(), name).getPath();
    TermFileReader reader = new TermFileReader(list.getPath(), true);
    try {
      new CharTreeBuilder(stem, list.getPath(), reader, 1, 100, new NoOpProgressListener()).build(mode);
    } finally {
      reader.close();
    }
    return stem;
  }

  private static AbstractAccessTree load(String stem) throws IOException {
    AbstractAccessTree tree = CtreeFactory.createCtree(stem);
    tree.loadTree();
    return tree;
  }

  private void roundTrip(int count, Class<?> kind) throws Exception {
    List<String> w = words(count);
    StringBuilder lines = new StringBuilder();
    for (int i = 0; i < w.size(); i++)
      lines.append('"').append(w.get(i)).append("\" ").append(2100000 + i).append(' ').append(4000000 + i * 1000).append('\n');
    for (short mode = 0; mode <= 1; mode++) {
      String stem = build("t" + mode, lines.toString(), mode);
      assertTrue(new File(stem + ".acc").length() > 0 && new File(stem + ".root").length() > 0);
      AbstractAccessTree tree = load(stem);
      assertEquals(kind, tree.getClass());
      Query q = new Query();
      for (int i = 0; i < w.size(); i++) {
        q.reset();
        q.prefix = w.get(i);
        tree.search(q);
        assertTrue(w.get(i), q.found);
        assertEquals(w.get(i), 2100000 + i, mode == 0 ? q.valueA : q.start);
        assertEquals(w.get(i), 4000000 + i * 1000, mode == 0 ? q.valueB : q.end);
        assertTrue(w.get(i), tree.accepts(w.get(i)));
      }
      for (String no : new String[] {"ba", "banx", "bandits", "zzz", "a"})
        assertFalse(no, tree.accepts(no));
      if (mode == 1) {
        q.reset();
        q.prefix = "ban";
        List<String> got = new ArrayList<String>();
        for (Object hit : tree.wildcardSearch(q, true)) got.add(((TreeEntry)hit).getPrefix());
        assertEquals(BAN, got);
      }
    }
  }

  @Test
  public void smallTreeIsBufferedAndAnswersLookups() throws Exception {
    roundTrip(40, BufferedTree.class);
  }

  @Test
  public void largeTreeIsFileBackedAndAnswersTheSame() throws Exception {
    roundTrip(3000, FileTree.class);
  }

  /** Term lines for the sorted words, with values 100, 101, ... and 5000, 5001, ... */
  private static String lines(List<String> w) {
    Collections.sort(w);
    StringBuilder lines = new StringBuilder();
    for (int i = 0; i < w.size(); i++)
      lines.append('"').append(w.get(i)).append("\" ").append(100 + i).append(' ').append(5000 + i).append('\n');
    return lines.toString();
  }

  private static List<String> wildcard(AbstractAccessTree tree, String prefix) throws IOException {
    Query q = new Query();
    q.prefix = prefix;
    List<String> got = new ArrayList<String>();
    for (Object hit : tree.wildcardSearch(q, true)) got.add(((TreeEntry)hit).getPrefix());
    return got;
  }

  @Test
  public void wildcardCompletesTwoLetterPrefixesAndAccentedNames() throws Exception {
    List<String> w = new ArrayList<String>(), apples = new ArrayList<String>();
    for (int i = 0; i < 200; i++) {
      w.add((i < 100 ? "apple" : "peach") + Integer.toString(i * 31, 36));
      if (i < 100) apples.add(w.get(i));
    }
    String stem = build("fruit", lines(w), (short)1);
    Collections.sort(apples);
    // the prefix ends on the first letter of a longer main-tree node
    assertEquals(apples, wildcard(load(stem), "ap"));

    stem = build("accents", lines(new ArrayList<String>(Arrays.asList("caf\u00e9", "caf\u00e9s", "na\u00efve", "xyz"))), (short)1);
    assertEquals(Arrays.asList("caf\u00e9", "caf\u00e9s"), wildcard(load(stem), "ca"));
  }

  @Test
  public void termsUnderALongCommonPrefixAreAccepted() throws Exception {
    List<String> w = new ArrayList<String>();
    for (int i = 0; i < 100; i++) w.add("inter" + Integer.toString(i * 37 + 100, 36));
    AbstractAccessTree tree = load(build("inter", lines(w), (short)1));
    assertEquals(BufferedTree.class, tree.getClass());
    for (String s : w) assertTrue(s, tree.accepts(s));
    assertFalse(tree.accepts("inter"));
  }

  @Test
  public void badTermLinesAndModesAreRefused() throws Exception {
    String stem = build("bad", "\"apple\" 1 2\n"
        + "\"zebra\" 3 4\n"          // kept; the lines below sort before it or are malformed
        + "\"mango\" 5 6\n"          // out of order
        + "\"zebra\" 7 8\n"          // duplicate
        + "\"zulu 9 10\n"            // one quote
        + "\"zoo\" x 11\n"           // not a number
        + "\"zoom\" 12\n"            // missing value
        + "\"\" 13 14\n"             // empty term
        + "\"zz" + new String(new char[70]).replace('\0', 'z') + "\" 15 16\n"  // over 64 characters
        + "\"zzz\" 17 18\n", (short)1);
    AbstractAccessTree tree = load(stem);
    for (String yes : new String[] {"apple", "zebra", "zzz"}) assertTrue(yes, tree.accepts(yes));
    for (String no : new String[] {"mango", "zulu", "zoo", "zoom"}) assertFalse(no, tree.accepts(no));
    Query q = new Query();
    q.prefix = "zzz";
    tree.search(q);
    assertEquals(17, q.start);
    assertEquals(18, q.end);

    // a prefixed reader: a skipped first line does not make the first term share the prefix
    File prefixed = new File(tmp.getRoot(), "prefixed.lst");
    FileWriter list = new FileWriter(prefixed);
    list.write("\n\"ab\" 1 2\n\"ac\" 3 4\n");
    list.close();
    PrefixedTermFileReader reader = new PrefixedTermFileReader(prefixed.getPath(), true);
    for (int pass = 0; pass < 2; pass++, reader.rewind()) {
      assertTrue(reader.readNext());
      assertEquals("\u0001ab", reader.getTerm());
      assertEquals(0, reader.getCommonPrefixLength());
      assertTrue(reader.readNext());
      assertEquals(2, reader.getCommonPrefixLength());
    }
    reader.close();

    try {
      build("mode", "\"apple\" 1 2\n", (short)2);
      fail("mode 2 built");
    } catch (UnknownCTModeException expected) {
    }
    new FileWriter(new File(tmp.getRoot(), "junk.acc")).close();
    FileWriter junk = new FileWriter(new File(tmp.getRoot(), "junk.ct"));
    junk.write("\"apple\" 1 2\n");
    junk.close();
    try {
      load(new File(tmp.getRoot(), "junk").getPath());
      fail("a term list loaded as a tree");
    } catch (IOException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().startsWith("Missing header"));
    }
  }
}
