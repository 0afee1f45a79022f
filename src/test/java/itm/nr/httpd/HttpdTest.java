package itm.nr.httpd;

import itm.nr.serve.JobsInRoot;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The http servers read etc/ and the temp HTML directory relative to the working directory. This
 * test copies the shipped install root (root/) to a temporary folder and runs HttpdJobs in a JVM
 * started there.
 */
public class HttpdTest {

  @Rule public TemporaryFolder root = new TemporaryFolder();

  @Test public void httpdJobsRunInACopyOfTheInstallRoot() throws Exception {
    JobsInRoot.copy(new File("root").toPath(), root.getRoot().toPath());
    JobsInRoot.run(HttpdJobs.class, root.getRoot());
  }
}
