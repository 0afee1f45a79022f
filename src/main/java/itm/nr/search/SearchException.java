/*
 * Checked exception for search failures, with or without a message text.
 */
package itm.nr.search;

// Basic search exception;

public class SearchException extends Exception
{
    public SearchException ()
      {
        super ();
      }

    public SearchException (String text)
      {
        super (text);
      }
}
