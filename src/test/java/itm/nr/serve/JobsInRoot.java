package itm.nr.serve;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * For the tests that run as the server does, from an install root: copies a folder such as the
 * shipped root/, runs a class of jobs in a JVM whose working directory is a given folder, and
 * writes the files and finds the free ports that the jobs use.
 */
public class JobsInRoot {

  /** Copies the folder from, with all it holds, into the folder to. */
  public static void copy(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>)s::iterator)
        if (Files.isDirectory(p)) Files.createDirectories(to.resolve(from.relativize(p).toString()));
        else Files.copy(p, to.resolve(from.relativize(p).toString()));
    }
  }

  /** Writes the text to the named file. */
  public static void write(String name, String text) throws IOException {
    FileOutputStream out = new FileOutputStream(name);
    out.write(text.getBytes());
    out.close();
  }

  /** A port that is free now, on this machine. */
  public static int freePort() throws IOException {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /** Runs the JUnit class jobs in a JVM started in dir; fails with its output unless all pass. */
  public static void run(Class jobs, File dir) throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "org.junit.runner.JUnitCore", jobs.getName())
        .directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }
}
