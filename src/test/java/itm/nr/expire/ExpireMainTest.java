/*
 * Runs ExpireMain with standard output captured and checks that it prints its expiry notice when
 * no date file exists in the working directory.
 */
package itm.nr.expire;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ExpireMainTest {

  @Test
  public void reportsExpiredWithoutDateFile() {
    // Skips the test, rather than failing it, when a date file is present.
    assumeFalse(new File(ExpireData.TEST_FILE_NAME).exists());
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      ExpireMain.run(new String[0]);
    } finally {
      // Restored in finally so an exception does not leave System.out pointing at the buffer.
      System.setOut(saved);
    }
    assertTrue(out.toString().contains("You better buy a new UltraLite!"));
  }
}
