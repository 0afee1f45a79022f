package itm.nr.search;

import java.util.Vector;

/**
 * Holds the handlers of the open search connections and gives the average time their last
 * request waited for a searcher (written). The SearcherAllocator grows and shrinks its pool by
 * it, and the statistics show it as the average wait for a searcher.
 */
public class LoadMonitor
{
  private static Vector handlers = new Vector();

  public static void add(SearchHandler handler)
  {
    handlers.addElement(handler);
  }

  public static void remove(SearchHandler handler)
  {
    handlers.removeElement(handler);
  }

  /**
   * The average wait in milliseconds; 0 while no connection is open.
   */
  public static int averageWaitMs()
  {
    Object[] list = handlers.toArray();
    if (list.length == 0)
      return 0;
    long sum = 0;
    for (int i = 0; i < list.length; ++i)
      sum += ((SearchHandler)list[i]).waitTime();
    return (int)(sum / list.length);
  }
}
