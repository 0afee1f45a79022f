package itm.nr.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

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
    run(SearchJobs.class);
  }

  /** The service jobs read the result templates the install root ships in root/HTML. */
  @Test public void serviceJobsRunInATemporaryInstallRoot() throws Exception {
    File html = root.newFolder("HTML");
    String[] names = new File("root/HTML").list();
    for (int i = 0; i < names.length; i++)
      Files.copy(new File("root/HTML", names[i]).toPath(), new File(html, names[i]).toPath());
    run(ServiceJobs.class);
  }

  private void run(Class jobs) throws Exception {
    File dir = root.getRoot();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "org.junit.runner.JUnitCore", jobs.getName())
        .directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }
}
