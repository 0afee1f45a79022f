package itm.nr.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServerHelper {
  
  private static FileExpiryThread expiryThread = null;
  private static boolean ready = false;
  public static final String EXT_LIST_FILE = "Ext.lst";
  
  private static String[] PHASE_NAMES = { "Master Vector", "Parsing",
                                        "Merging", "Indexing",
                                        "Character Tree" };

  
  public static void saveExtensionList(String path) throws IOException {
    ConfigProperties p = 
      new ConfigProperties();
    p.loadFile("etc" + '/' + EXT_LIST_FILE);
    p.saveFile(path + '/' + EXT_LIST_FILE, "");
  }

  public static String getPhaseName(int phase) {
    try {
      // phase is 1-based: 1 gives "Master Vector" and 5 gives "Character Tree". A value of 0, a
      // negative value or one above 5 falls into the catch and returns "".
      return PHASE_NAMES[phase-1];
    }
    catch (IndexOutOfBoundsException e) {
      return "";
    }
  }
  
  public static String getHostName() {
    try {
      InetAddress local = InetAddress.getLocalHost();
      return local.getHostName();
    }
    catch (UnknownHostException e) {
      // This fixed text is returned when the local host name cannot be resolved.
      return "Unknown";
    }
  }
  
  /**
   * Called for the +raw argument. No part of this build writes or removes RAW files, so there is
   * nothing to keep.
   */
  public static void keepRawFiles() {
  }

  public static void setReady() {
    ready = true;
  }

  public static boolean isReady() {
    return ready;
  }

  public static void startServer() {
    try {
      expiryThread = new FileExpiryThread(Config.getTempHtmlDir(), 
                                 Config.getWakeUpMinutes(), 
                                 Config.getExpiryMinutes(), 
                                 Priorities.PRIORITY_14);

    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  
  public static void restartServer() {
    // expiryThread is null until the first start, so there is nothing to stop then. Otherwise the old
    // instance is stopped before the new one is created.
    if(expiryThread != null) {
      expiryThread.stop();
    }
    
    try {
      expiryThread = new FileExpiryThread(Config.getTempHtmlDir(), 
                                 Config.getWakeUpMinutes(), 
                                 Config.getExpiryMinutes(), 
                                 Priorities.PRIORITY_14);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
