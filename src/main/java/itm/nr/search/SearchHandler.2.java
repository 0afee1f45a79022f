/*
 * Runs one search request per handleRequest call and writes protocol lines (status, SERVER, FREQ,
 * URL, END) to the output stream. executeSearch asks the allocator to lock a searcher, then blocks
 * on this handler's monitor until notified, and uses the searcher that assignSearcher stored. It
 * builds an operation from the request type, runs it, always releases the searcher, and writes raw
 * or formatted results. When cascading is enabled and requested, handleCascade then gathers
 * results from the flagged servers in the list before END is written.
 */
package itm.nr.search;

import itm.nr.catalog.ServerEntry;
import itm.nr.catalog.ServerList;
import itm.nr.util.HostInfo;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.ServerConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Vector;

public abstract class SearchHandler
  implements SearchResponder, RequestHandler
{
  protected SearchRequest request;
  protected SearchAllocator allocator;
  protected ResultFormatter formatter;
  protected PrintStream out;
  /**
   * Non-null only while a searcher is held; cleared right after unlocking in executeSearch and in
   * cleanUp.
   */
  private Searcher searcher;
  private int waitTime;

  public SearchHandler(SearchAllocator paramSearchAllocator, PrintStream paramPrintStream)
  {
    this.allocator = paramSearchAllocator;
    this.out = paramPrintStream;
    this.formatter = new ResultFormatter(this, this.allocator.getConfig());
  }

  /**
   * Returns false only when executeSearch does, after writing status 3, a server line and END;
   * search or formatting errors still return true because executeSearch reports them itself.
   */
  public boolean handleRequest(SearchRequest paramSearchRequest)
  {
    this.request = paramSearchRequest;
    if (!executeSearch()) {
      printStatus("3 Service unavailable");
      printServerLine();
      printEnd();
      return false;
    }
    // Cascaded results are written after the local ones and before the final END.
    if ((ServerConfig.isCascadeEnabled()) && (paramSearchRequest.getMode().equals("CASCADE"))) {
      handleCascade();
    }
    printEnd();
    return true;
  }

  public void assignSearcher(Searcher paramSearcher)
  {
    this.searcher = paramSearcher;
    log(new StringBuffer().append("Assigned searcher ").append(paramSearcher.getName()).toString(), 2);
  }

  public int getWaitTime()
  {
    return this.waitTime;
  }

  /**
   * Must be synchronized because wait() requires holding this object's monitor; otherwise it
   * throws IllegalMonitorStateException.
   */
  private synchronized boolean executeSearch()
  {
    log("Waiting for searcher", 2);
    long l = System.currentTimeMillis();
    if (!this.allocator.lockSearcher(this)) {
      log("Unable to lock searcher; SearchAllocator must be finishing up", 2);
      return false;
    }
    // Block until the allocator hands over a searcher
    try {
      // No timeout: control returns after a notify on this handler or an interrupt, and both cases
      // continue the same way.
      wait();
    }
    catch (InterruptedException localInterruptedException) {
    }
    // E.g. started at 1000 ms and woken at 1250 ms gives a wait time of 250.
    this.waitTime = (int)(System.currentTimeMillis() - l);
    SearchOperation localSearchOperation = null;
    // Type names must match exactly; any other type leaves the operation null.
    if (this.request.getType().equals("COUNT")) {
      localSearchOperation = new CountOperation("", getSearchName());
    }
    if (this.request.getType().equals("FIND")) {
      localSearchOperation = new FindOperation("", getSearchName());
    }
    if (this.request.getType().equals("FUZZY")) {
      localSearchOperation = new FuzzyOperation("", getSearchName());
    }
    if (this.request.getType().equals("LIST")) {
      localSearchOperation = new ListOperation("", getSearchName());
    }
    if (this.searcher != null) {
      log(new StringBuffer().append("Send request to searcher ").append(this.searcher.getName()).toString(), 2);

      try {
        localSearchOperation.execute(this.request, this.searcher);
      } catch (Exception localObject) {
        // An execute failure writes status 4 and a server line but returns true, so handleRequest
        // still appends END; the finally block runs first and releases the searcher.
        logError((Exception)localObject, "");
        printStatus("4 Search error");
        printServerLine();
        return true;
      }
      finally
      {
        // Runs on success and on failure, so every executed request unlocks its searcher and
        // cleanUp finds nothing left to release.
        log(new StringBuffer().append("Unlocking searcher ").append(this.searcher.getName()).toString(), 2);
        this.allocator.unlockSearcher(this.searcher);
        this.searcher = null;
      }

      if ((this.request.getType().equals("FIND")) || (this.request.getType().equals("FUZZY"))) {
        try {
          // Stamps the ServerConfig host and port on the operation; a malformed URL is only logged
          // and output continues.
          setServerFromConfig((FindOperation)localSearchOperation);
        } catch (MalformedURLException localException) {
          logError(localException, "");
        }
      }

      // RAW format or CONVERTED_LOCAL mode writes the unformatted operation output after an OK
      // status; everything else goes through formatResults, and a formatting IOException becomes
      // status 5.
      if ((this.request.getFormat().equals("RAW")) || (this.request.getMode().equals("CONVERTED_LOCAL")))
      {
        printStatus("0 OK");
        localSearchOperation.writeResults(this.out);
        return true;
      }
      try
      {
        formatResults((FindOperation)localSearchOperation, true);
        return true;
      }
      catch (IOException localIOException) {
        printStatus("5 Result formatting error; Server may be configured incorrectly");
        printServerLine();
        return true;
      }
    }
    else
    {
      // Reached when woken with no searcher assigned; nothing is executed and handleRequest
      // reports service unavailable.
      log("null searcher", 1);
    }return false;
  }

  /**
   * Reads the alternate server list, starts a CascadeThread for each entry whose cascade flag is
   * set, waits for all of them to end, then writes each thread's results.
   */
  private void handleCascade()
  {
    String str = this.request.getQueryText();
    log(str, 2);

    Vector localVector1 = null;
    try {
      localVector1 = ServerList.readServerList(this.allocator.getConfig());
    }
    catch (ItemNotFoundException localItemNotFoundException) {
      logError(localItemNotFoundException, "Unable to get alt server list");
      return;
    }
    catch (FileNotFoundException localFileNotFoundException) {
      // A missing list file ends cascading silently; other read errors are logged first.
      return;
    }
    catch (IOException localIOException1) {
      logError(localIOException1, "Unable to get alt server list");
      return;
    }

    if (localVector1.size() == 0) {
      return;
    }
    Vector localVector2 = new Vector();
    for (int i = 0; i < localVector1.size(); i++) {
      ServerEntry localServerEntry = (ServerEntry)localVector1.elementAt(i);
      log(localServerEntry.toString(), 2);
      if (localServerEntry.cascade) {
        try {
          // A server whose thread cannot be created is logged and skipped, and the rest still go
          // ahead.
          localVector2.addElement(new CascadeThread(localServerEntry, str, this.request));
        }
        catch (IOException localIOException2) {
          logError(localIOException2, "Unable to cascade");
        }
      }
    }
    log(new StringBuffer().append("Waiting for cascaded connections (").append(localVector2.size()).append(") to finish").toString(), 2);

    // Poll until every cascade thread has finished
    while (true) {
      try {
        // Polls every 500 ms with no overall timeout, so it waits as long as any cascade thread is
        // alive; interrupts are ignored.
        Thread.sleep(500L);
      } catch (InterruptedException localInterruptedException1) {
      }
      int j = 0;
      for (int k = 0; k < localVector2.size(); k++) {
        if (((CascadeThread)localVector2.elementAt(k)).isAlive()) {
          // Any live thread sets the flag and ends the scan early, so the outer loop sleeps again.
          j = 1;
          break;
        }
      }
      if (j == 0)
      {
        log("Cascaded connections finished", 2);

        // Results are written in list order, not finishing order, and threads whose operation is
        // null add nothing.
        for (int k = 0; k < localVector2.size(); k++) {
          SearchOperation localObject = ((CascadeThread)localVector2.elementAt(k)).getOperation();
          if (localObject != null) {
            // Each cascaded operation is capped at the request's limit before it is written.
            localObject.setMaxResults(this.request.getLimit());
            try
            {
              setServerFromConfig((FindOperation)localObject);
            } catch (MalformedURLException localMalformedURLException) {
              logError(localMalformedURLException, "");
            }
            if (this.request.getFormat().equals("RAW")) {
              localObject.writeResults(this.out);
            }
            else
              try {
                // Passes false, where executeSearch passes true for local results.
                formatResults((FindOperation)localObject, false);
              }
              catch (IOException localIOException3) {
                // A formatting error is logged, and the remaining cascaded results are still written.
                logError(localIOException3, "Unable to format cascaded results");
                continue;
              }
          }
        }
        return;
      } }
  }

  private void setServerFromConfig(FindOperation paramFindOperation) throws MalformedURLException {
    paramFindOperation.setServer(ServerConfig.getHost(), ServerConfig.getPort());
  }
  /**
   * Releases a searcher still recorded on this handler; after executeSearch's finally block the
   * field is null and this does nothing.
   */
  public void cleanUp() {
    if (this.searcher != null) {
      log("Unlocking searcher in cleanUp", 2);
      this.allocator.unlockSearcher(this.searcher);
      this.searcher = null;
    }
  }

  public void printFrequency(int paramInt) {
    this.out.println(new StringBuffer().append("FREQ ").append(paramInt).toString());
  }

  public void printUrl(int paramInt1, String paramString, int paramInt2) {
    // Writes e.g. "URL 5 <address> 1200" from the three arguments in order.
    this.out.println(new StringBuffer().append("URL ").append(paramInt1).append(" ").append(paramString).append(" ").append(paramInt2).toString());
  }

  public void printLine(String paramString) {
    this.out.println(paramString);
  }

  public void printServerLine() {
    // Uses HostInfo's host name and ServerConfig's port number, e.g. "SERVER host:7000".
    this.out.println(new StringBuffer().append("SERVER ").append(HostInfo.getHostName()).append(":").append(ServerConfig.getPortNumber()).toString());
  }

  public void printServer(String paramString) {
    this.out.println(new StringBuffer().append("SERVER ").append(paramString).toString());
  }

  public void printStatus(String paramString) {
    // The line starts with SearchRequest's static status code, then the text, e.g. "<code> 0 OK".
    this.out.println(new StringBuffer().append(SearchRequest.getStatusCode()).append(" ").append(paramString).toString());
  }

  public void printEnd() {
    this.out.println("END");
  }

  public abstract void log(String paramString, int paramInt);

  public abstract void logError(Exception paramException, String paramString);

  public abstract void formatResults(FindOperation paramFindOperation, boolean paramBoolean)
    throws IOException;

  public abstract int getFrequency();

  public abstract String getSearchName();
}
