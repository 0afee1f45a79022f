/*
 * A thread that serves one client socket. The constructor answers and closes at once when the
 * expiry checks trip or no pool is available; otherwise it registers the connection and starts the
 * thread. run reads one request per line, rejects invalid, LIST and COUNT requests itself, and
 * passes the rest to a SearchConnection. The loop stops on end of input, a failed or
 * CONVERTED_LOCAL request, or too many open connections. The volatile state lets shutdown, called
 * from another thread, wait out a request in progress before closing.
 */
package itm.nr.search;

import itm.nr.expire.ExpireOneCheck;
import itm.nr.expire.ExpireFileCheckA;
import itm.nr.util.Config;
import itm.nr.util.Priorities;
import itm.nr.util.ResponseStatus;
import itm.nr.util.SocketThread;

import java.io.IOException;
import java.net.Socket;

public class ServerConnection extends SocketThread
{
  private static final int STATE_IDLE = 0;
  private static final int STATE_READING = 1;
  private static final int STATE_PROCESSING = 2;
  /**
   * Written by the run thread and polled by shutdown in another thread, so it is volatile.
   */
  private volatile int state = STATE_IDLE;

  private SearcherAllocator pool = null;
  private SearchConnection writer;
  private boolean shutdownRequested = false;
  private SearchRequest requestLine;
  private SocketThread base;

  public ServerConnection(Socket paramSocket, SearcherAllocator paramSearchPool, boolean paramBoolean)
    throws IOException
  {
    super(paramSocket);
    this.pool = paramSearchPool;
    this.writer = new SearchConnection(this.socket, this.pool, this.output);

    // Once either check reports expiry, the client gets an OK status, END, and one URL line
    // pointing to Config.getExpireUrl(). The thread is never started.
    if ((ExpireOneCheck.isExpired()) || (ExpireFileCheckA.isExpired())) {
      this.writer.log("Demo version has already expired. ", 2);
      this.writer.writeStatus("0 OK");
      this.writer.writeEnd();
      this.writer.writeUrl(0, Config.getExpireUrl(), 0);
      this.writer.flush();
      close();
      return;
    }
    // The connection is refused when there is no pool or when the caller's flag is false. No
    // registration takes place on this path.
    if ((paramSearchPool == null) || (!paramBoolean)) {
      this.writer.writeStatus("3 Service unavailable");
      this.writer.writeEnd();
      this.writer.flush();
      close();
      return;
    }
    SearchConnections.register(this);
    LoadMonitor.add(this.writer);
    setPriority(Priorities.PRIORITY_7);
    start();
  }

  public void finalize()
  {
    close();
  }

  public void run()
  {
    String line = "";
    while (true)
    {
      this.state = STATE_READING;
      Thread.yield();
      try
      {
        line = this.input.readLine();
      } catch (IOException e) {
        break;
      }

      // End of stream, an empty line or the literal text "null" ends the session.
      if ((line == null) || (line.length() == 0) || (line.equals("null"))) {
        break;
      }
      this.writer.log(line, 2);
      // The flag is only seen after a line has been read, so a thread blocked in readLine reacts
      // only when the next line arrives or reading fails.
      if (this.shutdownRequested) {
        this.writer.log("Shutting down", 2);
        break;
      }
      this.requestLine = new SearchRequest(line);
      if (!this.requestLine.isValid()) {
        this.writer.writeStatus(ResponseStatus.STATUS_SYNTAX_ERROR);
        this.writer.writeEnd();
        this.writer.flush();
      }
      else if ((this.requestLine.getCommand().equals("LIST")) || (this.requestLine.getCommand().equals("COUNT")))
      {
        this.writer.writeStatus(ResponseStatus.STATUS_NOT_SUPPORTED);
        this.writer.writeEnd();
        this.writer.flush();
      }
      else {
        this.state = STATE_PROCESSING;
        boolean handled = this.writer.handleRequest(this.requestLine);
        // A request that could not be answered, or one with CONVERTED_LOCAL scope, gets a single
        // reply and then the socket is closed.
        if ((!handled) || (this.requestLine.getScope().equals("CONVERTED_LOCAL")))
          break;
        // Otherwise the connection stays open for another request, unless the registered count is
        // above Config.getMaxPermConnect().
        if (SearchConnections.count() > Config.getMaxPermConnect())
          break;
      }
    }
    this.state = STATE_IDLE;
    close();
  }

  public void shutdown()
  {
    this.shutdownRequested = true;
    this.writer.log("Shutdown request", 2);
    // Shutdown yields in a loop while run is inside handleRequest, so a reply in progress is not
    // cut off. A thread in the READING state does not hold it back.
    while ((this.state == STATE_PROCESSING) && (isAlive())) {
      Thread.yield();
    }

    this.writer.log("Shutdown request: call cleanUp", 2);
    close();
  }

  protected void close()
  {
    // close can run from the constructor, run, shutdown and finalize. The socket test guards only
    // the closing of the socket and its log line; cleanUp, unregister and LoadMonitor.remove run
    // on every call.
    if (this.socket != null) {
      super.close();
      this.writer.log("Connection closed", 0);
    }
    this.writer.cleanUp();
    SearchConnections.unregister(this);
    LoadMonitor.remove(this.writer);
  }
}
