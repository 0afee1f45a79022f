package itm.nr.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Writes timestamped lines to the console and/or to one file per weekday. A file is named base +
 * "." + day, for example "server.mon".
 */
public class FileLogger 
{
  // Constants
  ///////////////////////////////

  /**
   *	Mode indicates logging to console only
   */
  public static final int CONSOLE = 1;

  /**
   *	Mode indicates logging to file only
   */
  public static final int FILE = 2;

  // Attributes (private)
  ///////////////////////////////

  // Indicates mode (default is console)
  private int mode = CONSOLE;

  // Base name of the file to which events are logged
  private String baseName;

  // File to which events are written
  private RandomAccessFile output;

  // Day number assigned to current output file
  private int currentDay;

  // Quiet mode flag
  private boolean quiet;

  ///////////////////////////////
  // Class Constants
  ///////////////////////////////

  // Names of days of week
  private static String[] DAY_NAMES = new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

  ///////////////////////////////
  // Methods (public)
  ///////////////////////////////

  /**
   *	Constructor.
   */
  public FileLogger(String fileBase)
  {
    // Set to today so that the first write on the same day appends to the existing file instead of
    // emptying it.
    baseName = fileBase;

    // No file is open yet; it is opened on first write
    currentDay = (new Date()).getDay();

  } // constructor

  /**
   *	Destructor
   */
  public void finalize()
  {
    // Releases the file handle if the logger is collected without closeOutput.
    closeOutput();
  } // finalize

  /**
   *	Close out log output file
   */
  public void closeOutput()
  {
    if (output != null)
    {
      try 
      {
        output.close();
      }
      catch (IOException ioe) {}
      output = null;
    } // if
  } // closeOutput

  /**
   *	Set quiet
   */
  public void setQuiet(boolean flag)
  {
    quiet = flag;
  } // setQuiet


  /**
   *	Return flag indicating quiet mode
   */
  public boolean isQuiet()
  {
    return quiet;
  } // isQuiet

  /**
   *	Set output mode (default is console)
   *
   *	@see #CONSOLE
   *	@see #FILE
   */
  public void setMode(int newMode)
  {
    // Modes are bit flags; CONSOLE | FILE (3) logs to both.
    mode = newMode;
  } // setMode

  /**
   *	Log an event by writing the message to the console and/or
   *	appending it to a file named after the base name and the day of week.
   */
  public void log(String message)
  {
    // Prepend date and time to message
    message = (new Date()).toString() + ":" + message;

    // Check to see if we have to send it to console
    if ((mode & CONSOLE) != 0)
    {
      System.out.println(message);
    } // if

    // Check to see if we have to write it to file
    if ((mode & FILE) != 0)
    {
      // See if we have to use separate file for today
      int todayNumber = (new Date()).getDay();
      boolean appending = true;

      // On a new day that weekday's file is deleted before reopening. Each file therefore holds
      // one day and is reused a week later.
      if (todayNumber != currentDay)
      {
        appending = false;
        closeOutput();
        currentDay = todayNumber;
      } // if

      if (output == null)
      {
        // If not re-opening for appending, then make sure file is empty
        if (!appending)
        {
          (new File(baseName + "." + DAY_NAMES[todayNumber])).delete();
        } // if

        try
        {
          // Date.getDay gives 0 for Sunday through 6, matching the order of DAY_NAMES.
          output = new RandomAccessFile(baseName + "." + DAY_NAMES[todayNumber], "rw");

          if (appending)
          {
            // Seek to the end so writes append to earlier entries.
            output.seek(output.length());
          } // if appending
        }
        catch (IOException ioe)
        {
          // If the file cannot be opened, the message has still gone to the console when CONSOLE
          // is set.
          return;
        } // try - catch
      } // if

      // Write string to end of file
      try
      {
        // writeBytes keeps only the low 8 bits of each char. Write errors are ignored.
        output.writeBytes(message + "\r\n");
      }
      catch (IOException ioe) {}
    } // if

  } // log
} // FileLogger
