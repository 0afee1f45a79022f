/*
 * Exercises the static Config settings against files written to a temporary folder: a failed load,
 * a load with a port set beforehand, typed lookups, an immediate port change and a staged font
 * change that commit writes back, then a re-read of the saved file through ConfigProperties.
 * Config keeps its state in static members, so the steps of the first test must run in this order,
 * and each assertion depends on the ones before it. The second test checks how Tokenizer splits
 * quoted words, and that two threads tokenizing at once each get their own result.
 */
package itm.nr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, String text) throws IOException {
    File f = tmp.newFile(name);
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /**
   * Splits a saved line with Tokenizer and takes word 3, the value field: for G PORT_ADMIN "Admin
   * port" 7020 "port of the admin service" the words are G, PORT_ADMIN, Admin port, 7020 and the
   * help text, so it returns "7020".
   */
  private static String value(ConfigProperties p, String key) {
    return (String) Tokenizer.tokenize(p.getProperty(key)).elementAt(3);
  }

  @Test
  public void loadReadStageAndCommit() throws Exception {
    // a line with no value field is the loader's error, and the load can be made again
    File bad = write("Bad.cfg", "PORT_ADMIN=G PORT_ADMIN \"Admin port\"\n");
    // The line has only three words, so there is no word 3; the test expects an
    // ArrayIndexOutOfBoundsException rather than a checked exception.
    try {
      Config.load(bad.getPath());
      fail("short line loaded");
    } catch (ArrayIndexOutOfBoundsException e) {
    }

    // s= in desktop mode comes before the load and must win over the file
    Config.setSearchPort(7010);
    File cfg = write("Server.cfg", "# settings\n"
        + "PORT_ADMIN=G PORT_ADMIN \"Admin port\" 7020 \"port of the admin service\"\n"
        + "PORT_SEARCH=G PORT_SEARCH \"Search port\" 6011 \"port of the search service\"\n"
        + "TEMP_HTML_DIR=A TEMP_HTML_DIR \"Result pages\" \"/tmp/my pages/\" \"\"\n"
        + "TEMP_HTML_URL=A TEMP_HTML_URL \"Result URL\" http://localhost/tmp \"\"\n"
        + "FONT_FACE=H FONT_FACE Font Arial \"font of the hits\"\n");
    Config.load(cfg.getPath());

    assertEquals(7020, Config.getAdminPort());
    assertEquals(7010, Config.getSearchPort());
    // The getter drops the trailing slash of "/tmp/my pages/", while the saved file keeps it, as
    // the check after commit shows.
    assertEquals("/tmp/my pages", Config.getTempHtmlDir());
    // MAX_SORTED is not in the file, so 200 is the value used when that key is absent.
    assertEquals(200, Config.getMaxSorted());
    Config.validate();

    // Counts follow the type letter: two G lines (the two ports), one H line (the font) and no M
    // lines.
    Vector general = Config.getValuesOfType(Config.OPTION_G);
    assertEquals(2, general.size());
    assertEquals(1, Config.getValuesOfType(Config.OPTION_H).size());
    assertEquals(0, Config.getValuesOfType(Config.OPTION_M).size());

    // a= in network mode comes after the load; the font edit waits for commit
    Config.setAdminPort(7021);
    assertEquals(7021, Config.getAdminPort());
    Config.setFontFace("Times New Roman");
    assertEquals("Arial", Config.getFontFace());
    Config.commit();
    assertEquals("Times New Roman", Config.getFontFace());

    ConfigProperties saved = new ConfigProperties();
    saved.loadFile(cfg.getPath());
    // Five keys, because the comment line at the top is not a property.
    assertEquals(5, saved.size());
    assertEquals("Times New Roman", value(saved, "FONT_FACE"));
    // A value holding spaces is written back inside quotes, and the label and help keep their
    // quotes.
    assertEquals("H FONT_FACE Font \"Times New Roman\" \"font of the hits\"",
        saved.getProperty("FONT_FACE"));
    assertEquals("7021", value(saved, "PORT_ADMIN"));
    assertEquals("/tmp/my pages/", value(saved, "TEMP_HTML_DIR"));
    // An empty help field is written back as "", and an unquoted value stays unquoted.
    assertEquals("A TEMP_HTML_URL \"Result URL\" http://localhost/tmp \"\"",
        saved.getProperty("TEMP_HTML_URL"));

    // a backslash and an accented letter load back as they were saved, save after save
    Config.setFontFace("C:\\fonts\\Caf\u00e9");
    Config.commit();
    Config.load(cfg.getPath());
    Config.commit();
    saved.loadFile(cfg.getPath());
    assertEquals("C:\\fonts\\Caf\u00e9", value(saved, "FONT_FACE"));
  }

  @Test
  public void quotedWordsStayWhole() throws InterruptedException {
    // Leading and doubled spaces are skipped, "" yields an empty word, and a quote left open runs
    // to the end of the line.
    Vector v = Tokenizer.tokenize("  G KEY \"my name\"  v \"\" \"open end");
    assertEquals(6, v.size());
    assertEquals("my name", v.elementAt(2));
    assertEquals("v", v.elementAt(3));
    assertEquals("", v.elementAt(4));
    assertEquals("open end", v.elementAt(5));

    // an admin request and an index line split at the same time each keep their own words
    final Vector[] wrong = { null };
    Thread admin = new Thread() {
      public void run() {
        for (int i = 0; i < 100000 && wrong[0] == null; i++) {
          Vector r = Tokenizer.tokenize("NRCP/1.0 INVERT PROGRESS");
          if (r.size() != 3) wrong[0] = r;
        }
      }
    };
    admin.start();
    for (int i = 0; i < 100000 && wrong[0] == null; i++) {
      v = Tokenizer.tokenize("a.html 12 40 \"x y\"");
      if (v.size() != 4 || !"x y".equals(v.elementAt(3))) wrong[0] = v;
    }
    // join waits for the other thread, so its last write to the slot is seen before the check.
    admin.join();
    assertNull(wrong[0]);
  }
}
