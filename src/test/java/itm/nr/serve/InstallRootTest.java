package itm.nr.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import itm.nr.util.ConfigProperties;
import itm.nr.util.Tokenizer;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

public class InstallRootTest {

  /**
   * The shipped root/etc/Server.cfg, read as Config.load reads it: a line with fewer than four
   * words stops the start, and the setters and commit find a line by its keyword (word 1), so
   * each keyword is its key, and each key the editions and the file servers set is there.
   */
  @Test public void shippedSettingsLoad() throws Exception {
    ConfigProperties p = new ConfigProperties();
    p.loadFile("root/etc/Server.cfg");
    for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
      String name = (String)e.nextElement();
      Vector v = Tokenizer.tokenize(p.getProperty(name));
      assertTrue(name, v.size() >= 4);
      assertEquals(name, v.elementAt(1));
    }
    String[] set = { "PORT_ADMIN", "PORT_SEARCH", "TEMP_HTML_DIR", "TEMP_HTML_URL",
        "NO_RESULT_URL", "CD_PATH", "FONT_SIZE_REL", "FONT_COLOR", "FONT_FACE", "ACCENT_TAG",
        "HIGHLIGHT", "FILE_SIZE_HIGHLIGHT" };
    for (int i = 0; i < set.length; i++)
      assertNotNull(set[i], p.getProperty(set[i]));
  }
}
