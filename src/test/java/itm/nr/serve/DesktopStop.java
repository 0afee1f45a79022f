package itm.nr.serve;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

/**
 * Run by NRServerTest in a JVM without the inverter class: main builds the desktop edition; then
 * the stop window that DesktopServer opens on Windows is shown and its button clicked.
 */
public class DesktopStop {
  public static void main(String[] args) throws Exception {
    NRServer.main(args);
    StopFrame frame = new StopFrame("NRServer");
    Thread.sleep(2000);
    Point at = frame.getComponent(0).getLocationOnScreen();
    Robot robot = new Robot();
    robot.mouseMove(at.x + 20, at.y + 20);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    Thread.sleep(20000);
    System.exit(2);
  }
}
