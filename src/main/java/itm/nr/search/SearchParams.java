package itm.nr.search;

/**
 * The base of Query: the query text and its rank.
 */
public class SearchParams
{
  public String query;
  public int rank;
}
