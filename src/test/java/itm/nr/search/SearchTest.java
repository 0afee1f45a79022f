package itm.nr.search;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search classes read database/ and etc/ relative to the working directory, as the search
 * service does from its install root. This test runs SearchJobs in a JVM started in a temporary
 * install root.
 */
public class SearchTest {

  @Rule public TemporaryFolder root = new TemporaryFolder();

  @Test public void searchJobsRunInATemporaryInstallRoot() throws Exception {
    File dir = root.getRoot();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "org.junit.runner.JUnitCore", SearchJobs.class.getName())
        .directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }
}
