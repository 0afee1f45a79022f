package itm.nr.httpd;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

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
    Path from = new File("root").toPath(), to = root.getRoot().toPath();
    try (Stream<Path> files = Files.walk(from)) {
      for (Iterator<Path> i = files.iterator(); i.hasNext(); ) {
        Path f = i.next(), t = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(t);
        else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "org.junit.runner.JUnitCore", HttpdJobs.class.getName())
        .directory(to.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }
}
