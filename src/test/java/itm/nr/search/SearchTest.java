package itm.nr.search;

import itm.nr.serve.JobsInRoot;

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
    JobsInRoot.run(SearchJobs.class, root.getRoot());
  }

  /** The service jobs read the result templates the install root ships in root/HTML. */
  @Test public void serviceJobsRunInATemporaryInstallRoot() throws Exception {
    JobsInRoot.copy(new File("root/HTML").toPath(), root.newFolder("HTML").toPath());
    JobsInRoot.run(ServiceJobs.class, root.getRoot());
  }
}
