/*
 * Abstract base for search commands, holding a name, an argument string and a running count;
 * subclasses write their output and process a request against a DBSearcher. The argument and count
 * can be parsed from a protocol line whose first token is skipped.
 */
package itm.nr.search;

import itm.nr.util.FieldsConstants;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

//  SearchCommand: governs search execution for descendant requests.

public abstract class SearchCommand  implements FieldsConstants
{
    protected String  name     = "";
    protected String  argument = "";
    protected int     count;
    /**
     * Set only by parseCount; setCount and addCount leave it unchanged.
     */
    protected boolean hasCount = false;

    public SearchCommand ()
      {
      }

    public SearchCommand
        (String name, String argument)
      {
        this.name = name;
        this.argument = argument;
      }

    /**
     * Reads nothing from input, leaving name and argument empty.
     */
    public SearchCommand (DataInput input)
        throws IOException
      {
      }

    public void setName (String name)
      {
        this.name = name;
      }

    public void setCount (int count)
      {
        this.count = count;
      }

    /**
     * Called with the request's MAX value; no part of this build reads it back.
     */
    public void setHitCount (int hitCount)
      {
      }

    public void addCount (int count)
      {
        this.count += count;
      }

    public int getCount ()
      {
        return count;
      }

    public String getName ()
      {
        return name;
      }
        
    public String getArgument ()
      {
        return argument;
      }

    protected void reset () {}
    
    protected abstract void write (PrintStream output);

    protected abstract void process (SearchRequest request, DBSearcher index)
	throws IOException;

    /**
     * Takes the second whitespace-separated token; a line with fewer than two tokens throws
     * NoSuchElementException.
     */
    protected void parseArgument (String line)
      {
        StringTokenizer tokens = new StringTokenizer (line);
        tokens.nextToken ();
        argument = tokens.nextToken ();
      }

    protected void parseCount (String line)
      {
        StringTokenizer tokens = new StringTokenizer (line);
        tokens.nextToken ();
        // E.g. "COUNT 25" sets count to 25; a non-numeric token throws NumberFormatException.
        count = Integer.parseInt (tokens.nextToken ());
        hasCount = true;
      }
}
