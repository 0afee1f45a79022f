package itm.nr.catalog;

/**
 * Holds the parameters of a single alternate server.
 */
public class AltServer implements Cloneable {
  
  /**
   * IP address or hostname of the alternate server
   */
  public String host;
  
  /**
   * Port of the alternate server
   */
  public int port;
  
  /**
   * CONNECT timeout value in seconds
   */
  public int connectTimeout;
  
  /**
   * Timeout value for receive operations, in seconds
   */
  public int readTimeout;
  
  /**
   * Watchdog timeout value, in seconds
   */
  public int watchdogTimeout;
  
  /**
   * "Enabled" flag.
   */
  public boolean enabled;
  
  /**
   * Constructs an empty alternate server object
   */
  public AltServer() {
  }
  
  /** 
   * Constructs a new alternate server object. The last parameter specifies
   * whether the server should be enabled or not.
   */
  public AltServer(String host, int port, int connectTimeout, int readTimeout,
      int watchdogTimeout, boolean enabled) {
    // No range checks are made. A watchdogTimeout of 0 or less makes AltServerCollector start no
    // watchdog.
    this.host = host;
    this.port = port;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    this.watchdogTimeout = watchdogTimeout;
    this.enabled = enabled;
  }
  
  /**
   * Creates a copy of an existing alternate server object.
   */
  public synchronized Object clone() {
    try {
      // Object.clone already copies every field. They are primitives or an immutable String, so
      // the copy shares no mutable state.
      AltServer result = (AltServer)super.clone();
      result.host = host;
      result.port = port;
      result.connectTimeout = connectTimeout;
      result.readTimeout = readTimeout;
      result.watchdogTimeout = watchdogTimeout;
      result.enabled = enabled;
      return result;
    }
    catch (CloneNotSupportedException e) {
      // Unreachable because the class implements Cloneable; null only satisfies the checked
      // exception.
      return null;
    }
  }
  
  /**
   * Returns a string representation of the alternate server:
   * "(host) (port) (connectTimeout) (readTimeout) (watchdogTimeout) (T|F)"
   */
  public String toString() {
    // Uses the same T/F flag convention as the Alt.cat values. A null host prints as "null".
    String enabledChar = "F";
    if (enabled) enabledChar = "T";
    StringBuffer result = new StringBuffer(String.valueOf(host)).append(' ').
      append(String.valueOf(port)).append(' ').append(String.valueOf(connectTimeout)).
      append(' ').append(String.valueOf(readTimeout)).append(' ').
      append(String.valueOf(watchdogTimeout)).append(' ').append(enabledChar);
    return result.toString();
  }
}
