/*
 * Starts the InvertJobs suite through JUnitCore in a child JVM that has this JVM's java binary and
 * class path, with a fresh temporary folder as its working directory. A nonzero exit from
 * JUnitCore fails this test.
 */
package itm.nr.invert;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs InvertJobs in a JVM whose working directory is a temporary install root. */
public class InvertJobsTest {

  @Rule public TemporaryFolder root = new TemporaryFolder();

  @Test public void inversionJobsRunInATemporaryInstallRoot() throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "org.junit.runner.JUnitCore", InvertJobs.class.getName())
        .directory(root.getRoot()).redirectErrorStream(true).start();
    // The child's merged output is read to its end before waitFor, so a full pipe cannot stall the
    // child, and the text becomes the failure message.
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }
}
