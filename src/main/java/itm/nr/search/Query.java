package itm.nr.search;

/**
 * QUERY is used to hold a query that comes either from a
 * "Find ... QUERY ..." command or from some other method
 * that constructs a query outside of the usual Handler
 * method.
 */
public class Query extends SearchParams
{
  public Query()
  {
    query = null;
    // Rank defaults to 1 for both constructors.
    rank = 1;
  }

  public Query(String query)
  {
    this.query = query;
    rank = 1;
  }
}
