package itm.nr.admin;

import itm.nr.serve.JobsInRoot;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin groups read and write etc/, HTML/ and database/ relative to the working directory,
 * as the server does from its install root. This test copies the repository's install root
 * (root/) to a temporary folder and runs AdminJobs in a JVM started there.
 */
public class AdminTest {

  @Rule public TemporaryFolder root = new TemporaryFolder();

  @Test public void adminJobsRunInACopyOfTheInstallRoot() throws Exception {
    JobsInRoot.copy(new File("root").toPath(), root.getRoot().toPath());
    JobsInRoot.run(AdminJobs.class, root.getRoot());
  }
}
