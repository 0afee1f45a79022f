/*
 * Result holding a list of term strings with a read cursor, filled by addTerm or parsed from
 * SERVER and TERM lines up to END; write prints a SERVER line, then one TERM line per term.
 */
package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

// Result list for term lists;

public class TermList extends SearchServer
{
    private Vector  terms;
    private int     cursor;

    public TermList (String database, String server)
      {
        super (database, server);
        terms = new Vector();
      }

    /**
     * The superclass constructor reads from input first; header lines are then scanned until the
     * first TERM or END.
     */
    public TermList (DataInput input)
        throws IOException
      {
        super (input);
        terms = new Vector ();
        String line = "";
        do
          {
            if (line.startsWith ("TERM") || line.equals ("END") )
                break;
            line = input.readLine ();
            // End of input before any TERM leaves the list empty.
            if (line == null)
                return;
            if (line.startsWith ("SERVER") )
                parseServerLine (line);
          } while (true);
        do
          {
            if (line.equals ("END") )
                break;
            // Lines other than TERM are skipped in this loop.
            if (line.startsWith ("TERM") )
                parseTermLine (line);
            line = input.readLine ();
          } while (line != null);
      }

    /**
     * Unlike SearchResult, the query itself is not stored.
     */
    protected void respond (Query query, ResponseBuilder builder)
        throws IOException
      {
        if (!query.isValid ())
            return;

        setHitCount (query.getHitCount ());
        builder.build (query, this);
      }

    public void addTerm (String term)
      {
        terms.addElement (term);
      }

    public int termCount ()
      {
        return terms.size ();
      }

    protected void rewind ()
      {
        cursor = 0;
      }

    public String nextTerm ()
      {
        try
          {
            String term = (String) terms.elementAt (cursor);
            cursor++;
            return term;
          }
        catch (ArrayIndexOutOfBoundsException e)
          {
            // Past the end it returns null and leaves the cursor unchanged.
            return null;
          }
      }

    public void write (PrintStream output)
      {
        output.println ("SERVER " + server);
        rewind ();
        for (int term = 0; term < termCount (); term++)
          {
            String nextElement = nextTerm ();
            if (nextElement == null)
                break;
            output.println ("TERM " + nextElement);
          }

      }

    private void parseTermLine (String line)
      {
        StringTokenizer tokens = new StringTokenizer (line);
        tokens.nextToken ();
        // Only the first word after TERM is kept, e.g. "TERM new york" adds "new".
        addTerm (tokens.nextToken ());
      }
}
