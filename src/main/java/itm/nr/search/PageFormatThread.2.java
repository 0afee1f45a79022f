/*
 * Runs a PageFormatter's formatPages(false) on its own thread at the format priority, logging any
 * exception instead of rethrowing it.
 */
package itm.nr.search;

import itm.nr.util.Log;
import itm.nr.util.Threads;

public class PageFormatThread extends Thread
{
    private PageFormatter       formatter;

    //  Construct and start thread;

    public PageFormatThread (PageFormatter formatter)
    {
        this.formatter = formatter;
        setPriority (Threads.FORMAT_PRIORITY);
        // Starts in the constructor, so the formatter field must be set before this call.
        start ();
    }
    
    //  Standard run() method;
    
    public void run () 
      {
        try
          {
            formatter.formatPages (false);
          }
        catch (Exception e)
          {
            Log.log (this.getClass ().getName (), e, "Unable to format multiple pages");
          }
      }
}
