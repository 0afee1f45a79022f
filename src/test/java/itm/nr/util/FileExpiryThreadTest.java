/*
 * Starts a FileExpiryThread on a folder holding three files made at the same moment, so only the
 * time in each name can set them apart. It expects the .htm named with an old millisecond time to
 * be deleted, while the fresh .htm and the .txt are kept. A path that is not a directory must give
 * an IOException.
 */
package itm.nr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileExpiryThreadTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void deletesExpiredResultPagesOnly() throws Exception {
    File dir = tmp.newFolder("html");
    File old = new File(dir, "1000_1.htm");
    File fresh = new File(dir, System.currentTimeMillis() + "_2.htm");
    File other = new File(dir, "1000_3.txt");
    old.createNewFile();
    fresh.createNewFile();
    other.createNewFile();

    new FileExpiryThread(dir.getPath(), 60, 60, Thread.NORM_PRIORITY);
    // The thread works on its own, so the test polls for up to five seconds (50 × 100 ms).
    for (int i = 0; i < 50 && old.exists(); i++) Thread.sleep(100);
    assertFalse(old.exists());
    assertTrue(fresh.exists());
    assertTrue(other.exists());

    try {
      new FileExpiryThread(other.getPath(), 60, 60, Thread.NORM_PRIORITY);
      fail("not a directory");
    } catch (IOException e) {
    }
  }
}
