package itm.nr.admin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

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
    Path from = new File("root").toPath(), to = root.getRoot().toPath();
    try (Stream<Path> files = Files.walk(from)) {
      for (Path f : (Iterable<Path>) files::iterator) {
        Path t = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(t);
        else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "org.junit.runner.JUnitCore", AdminJobs.class.getName())
        .directory(to.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }
}
