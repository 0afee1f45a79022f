package itm.nr.catalog;

import itm.nr.util.$221;
import itm.nr.util.$328;
import itm.nr.util.$329;
import itm.nr.util.$44;
import itm.nr.util.$91;
import itm.nr.util.Log;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

// A thread that collects (and parses) server summaries from a server



public class AltServerCollector extends $329 implements $44 {

  // Instance variables
  private String serverName; // Server we're talking to
  private $275 entry; // Catalog entry to which this corresponds
  private boolean timedOut = false;
  private Hashtable results; // List of servers that result from the query


  // Clean-up when object is gc'd
  
  public void finalize() {
    $1202();
  }
  
  
  
  // Constructor 
  
  public AltServerCollector(String serverNameIn, $275 entryIn, String queryIn)
    throws IOException {
      
    super(entryIn.$1443, entryIn.$1445, entryIn.$1446, $221.$1161);
    
    serverName = serverNameIn;
    entry = entryIn;

    $1201(0);

    // Send the query to the server
    
    $1638.println(queryIn); 

    // Start receiving servers

    setPriority($221.$1161);    
    start();       
  }
    


 // Return the table of servers read, keyed by "host:port"

  public synchronized Hashtable getResults() {
    return results;
  }

  // This is the thread's method
  
  public void run() {
             
    Thread timer = null;
      
    // Start up the timer thread
      
    if (entry.$1447 > 0) {
      // No timer is started when $1447 is zero or negative; reading then ends only when the input
      // ends or the connection closes.
      timer = new $328(this, entry.$1447,
      $221.$1151);
    }

    // Read results from the server

    Hashtable newResults = new Hashtable();
    while (true) {
      Thread.yield();
      String line;
      try {
        line = $1637.readLine(); // Read a line
      } catch (IOException e) {
        break; // May get input/output error after connection closed
      }
      // Input ends on end of stream, an empty line, the literal text null, or END.
      if (line == null || line.length() == 0 || line.equals("null")) break;
      log(line, 2);
      Vector fields = $91.$252(line); // Parse the line
      if (fields.size() == 0) continue;
      String word = (String) fields.elementAt(0);
      if (word.equals("END")) break; // End of list of servers
      // Only lines whose first word equals serverName are kept. Other lines are logged and
      // ignored.
      if (word.equals(serverName)) { // It's a new server
        String host;
        int port;
        int timeout;
        int secondsUp;
        int secondsSincePing;
        // Lines with fewer than six fields or a non-numeric value are skipped.
        try {
          host = (String) fields.elementAt(1);
          port = Integer.parseInt((String) fields.elementAt(2));
          timeout = Integer.parseInt((String) fields.elementAt(3));
          secondsUp = Integer.parseInt((String) fields.elementAt(4));
          secondsSincePing = Integer.parseInt((String) fields.elementAt(5));
        } catch (Exception e) {
          continue;
        }
        $275 newServer = new $275(host, port, timeout, secondsUp, secondsSincePing, true);
        // If the same host:port appears twice, the later line wins.
        newResults.put(host + ":" + port, newServer);
        // We have a new server on the list!!

      }
    }

    // results is assigned only after the loop ends, so getResults returns null until then.
    results = newResults;

    // Kill the timer thread, if it's still running
    // If we were timed out, the connection's already been closed

    if (!timedOut) {
      if (timer != null) {
        timer.stop();
        timer = null;
      }
      $1202();
    }
  }



  // Timeout method.  Kills the thread.

  public void $110() {
    timedOut = true;
    log("Timeout", 2);
    $1202();
  }


   protected synchronized void $1202() {
    // Make sure we only try to close connection once
    if ($1638 != null) {
      super.$1202();
      log("Connection closed", 0);
    }
  }
   
  /**
   * Add a message to the log
   * @param message The body of the message
   * @param logLevel The log level
   */
  private void log(String message, int logLevel) {
	  Log.log("AltServerCollector:"+$1639.getPort(), message, logLevel);
  }
}
