/*
 * Checks that event entries are appended, as host:message, to a file under log named event. plus
 * the three-letter weekday, but only while that type is enabled. It also checks that error logging
 * starts enabled and debug logging disabled.
 */
package itm.nr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

public class LogTest {

  private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

  @Test
  public void eventLogGoesToItsFileOnlyWhenEnabled() throws Exception {
    File file = new File("log", "event." + DAYS[new Date().getDay()]);
    // The nanosecond mark keeps this run's lines apart from older ones in the same day's file.
    String mark = "entry " + System.nanoTime();

    Log.setDestination(Log.EVENT, Log.FILE);
    Log.setEnabled(Log.EVENT, false);
    Log.log("10.0.0.1", "off " + mark, Log.EVENT);
    Log.setEnabled(Log.EVENT, true);
    assertTrue(Log.isEnabled(Log.EVENT));
    Log.log("10.0.0.1", mark, Log.EVENT);

    String text = new String(Files.readAllBytes(file.toPath()));
    assertTrue(text.contains("10.0.0.1:" + mark));
    assertFalse(text.contains("off " + mark));
    assertTrue(Log.isEnabled(Log.ERROR));
    assertFalse(Log.isEnabled(Log.DEBUG));
  }
}
