package itm.nr.util;

/**
 * One of Log's writers: a FileLogger (destination bits 1 screen, 2 file) with an on/off switch.
 */
public class LogWriter extends FileLogger {

  private boolean enabled;

  public LogWriter(String base) {
    super(base);
  }

  public void setEnabled(boolean state) {
    enabled = state;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setDestination(int dest) {
    setMode(dest);
  }

  public void write(String entry) {
    log(entry);
  }

}
