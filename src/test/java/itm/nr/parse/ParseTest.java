package itm.nr.parse;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parsers read database/, cache/ and standard.val relative to the working directory, as the
 * indexer does from its install root. This test runs ParseJobs in a JVM started in a temporary
 * install root.
 */
public class ParseTest {

  @Rule public TemporaryFolder root = new TemporaryFolder();

  @Test public void parseJobsRunInATemporaryInstallRoot() throws Exception {
    File dir = root.getRoot();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "org.junit.runner.JUnitCore", ParseJobs.class.getName())
        .directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }
}
