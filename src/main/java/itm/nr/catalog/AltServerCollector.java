package itm.nr.catalog;

import itm.nr.util.SocketThread;
import itm.nr.util.Log;
import itm.nr.util.Priorities;
import itm.nr.util.TimeoutListener;
import itm.nr.util.TimeoutThread;
import itm.nr.util.Tokenizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper class for cooperative search. Sends a request to an alternate
 * server and collects the alternate server descriptors it reports for the
 * queried service. Stops reading when the connection is interrupted or
 * "END" is received.
 */
public class AltServerCollector extends SocketThread
  implements TimeoutListener {
    
    /**
     * Name of the service that was queried
     */
    private String serviceName;
    
    /**
     * Alternate server descriptor
     */
    private AltServer server;
    
    /**
     * Set to true when the search timed out
     */
    private boolean timedOut = false;
    
    /**
     * Holds the results from the alternate server
     */
    private Hashtable results;
    
    /**
     * Constructs a new AltServerCollector, sends the request and starts
     * the receive loop.
     *
     * @param serviceName the name of the service to query
     * @param server the alternate server to connect to
     * @param request the request line
     */
    public AltServerCollector(String serviceName, AltServer server,
        String request) throws IOException {
      // The superclass connects; if it throws, the thread is never started.
      super(server.host, server.port, server.connectTimeout,
        Priorities.PRIORITY_11);
      this.serviceName = serviceName;
      this.server = server;
      // Reads block without limit. Only the watchdog created in run, when watchdogTimeout > 0, can
      // end a stalled exchange by closing the connection.
      setTimeoutSeconds(0);        // no read timeout in this thread!
      // The request is sent before start(), so the receive loop only reads replies.
      output.println(request);
      // start receive loop
      setPriority(Priorities.PRIORITY_11);
      start();
    }
    
    public void finalize() {
      close();
    }
    
    /**
     * Gets the results.
     *
     * @return hashtable containing the results received from the alternate
     * server for the service that was queried
     */
    public synchronized Hashtable getResults() {
      // Null until run has finished, because the field is assigned only after the loop ends.
      // Callers must wait for the thread first.
      return results;
    }
    
    /**
     * The receive loop
     */
    public void run() {
      Thread watchdog = null;
      // With watchdogTimeout 0 or less, no watchdog is created.
      if (server.watchdogTimeout > 0) watchdog =
        new TimeoutThread(this, server.watchdogTimeout, Priorities.PRIORITY_1);
      // Results are built in a local table and published only when the loop ends, so getResults
      // never sees a partial set.
      Hashtable results = new Hashtable();
      while (true) {
        Thread.yield();
        String line;
        try { line = input.readLine(); } catch (IOException e) { break; }
        // End of stream, an empty line and the literal text "null" all end the loop, just like
        // END.
        if ((line == null) || (line.length() == 0) || line.equals("null")) break;
        log(line, 2);
        Vector tokens = Tokenizer.tokenize(line);
        if (tokens.size() == 0) continue;
        String result = (String)tokens.elementAt(0);
        // end reached?
        if (result.equals("END")) break;
        if (!result.equals(serviceName)) continue;
        AltServer server;
        // Expected tokens are: service, host, port, connect, read and watchdog timeouts. Short or
        // non-numeric lines are skipped, and reported servers are always marked enabled.
        try {
          String host = (String)tokens.elementAt(1);
          int port = Integer.parseInt((String)tokens.elementAt(2));
          int connectTimeout = Integer.parseInt((String)tokens.elementAt(3));
          int readTimeout = Integer.parseInt((String)tokens.elementAt(4));
          int watchdogTimeout = Integer.parseInt((String)tokens.elementAt(5));
          server = new AltServer(host, port, connectTimeout, readTimeout,
            watchdogTimeout, true);
        }
        catch (Exception e) { continue; }
        // Keyed by host:port, so a later line for the same host and port replaces the earlier one.
        results.put(new StringBuffer(server.host).append(':').append(server.port).toString(),
          server);
      }
      this.results = results;
      // After a timeout, onTimeout has already closed the connection and the watchdog has fired,
      // so neither is touched here.
      if (!timedOut) {
        if (watchdog != null) { watchdog.stop(); watchdog = null; }
        close();
      }
    }
    
    /**
     * Invoked by the watchdog thread when a timeout occurs
     */
    public void onTimeout() {
      // Runs on the watchdog thread. The flag keeps run from stopping the watchdog or closing
      // again.
      timedOut = true;
      log("Timeout", 2);
      close();
    }
    
    /**
     * Closes the connection, if it's still open.
     */
    protected synchronized void close() {
      // Synchronized so that run and the watchdog thread cannot close at the same time. It acts
      // only while output is non-null.
      if (output != null) {
        super.close();
        log("Connection closed", 0);
      }
    }
    
    private void log(String message, int type) {
      Log.log(new StringBuffer("AltServerCollector:").append(socket.getPort()).toString(),
        message, type);
    }
}
