package itm.nr.search;

/**
 * List of command keywords and other constants found in
 * the handler
 */

public interface Keywords
{
  // first word of query
  public static final String PROTOCOL = "NRSP/1.0";

  // second word of a query
  // forms a virtual collection of pages
  public static final String FIND  = "FIND";
  // forms a collections of pages and offers a choice
  // of views of it including a FIND view
  public static final String LIST  = "LIST";
  // should return a count of the matching pages
  public static final String COUNT = "COUNT";

  // third word of a query
  public static final String  FUZZY       = "FUZZY";
  public static final String  CONTEXTUAL  = "CONTEXTUAL";
  public static final String  LOCAL       = "LOCAL";
  public static final String  CASCADE     = "CASCADE";
  /**
   * The allocator's priming command uses RAW together with LOCAL.
   */
  public static final String  RAW         = "RAW";
  public static final String  CONVERTED_LOCAL = "CONVERTED_LOCAL";
  public static final String  USERFIELDS  = "USERFIELDS";

  // fourth word of a query
  public static final String QUERY   = "QUERY";
}
