package itm.nr.search;

import itm.nr.catalog.Settings;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Limits;

import java.io.IOException;

//  SearchHandler:  contains one or two indexes to be searched;

public class SearchHandler
{
    private int         id;
    private String      baseName;           //  Catalog base name;
    private String      indexName;          //  Secondary index name if copies;
    private String      countText;
    private boolean     hasSecondary;
    private Index       primary;            //  Primary index;
    private Index       secondary;          //  Secondary index if copies;
    private Request     lastRequest;

    /**
     * A copy count below 2 means the primary index only. Otherwise the secondary index is named
     * base plus count, so "cat" with "3" gives "cat3". A non-numeric setting throws.
     */
    public SearchHandler (int id, String baseName)
        throws IOException, ItemNotFoundException
      {
        this.id = id;
        this.baseName = baseName;
        
        countText = Settings.getSetting (Settings.copyCountKey ());
        if (Integer.parseInt (countText) < 2)
            hasSecondary = false;
        else
          {
            hasSecondary = true;
            indexName = baseName + countText;
          }

        primary = new Index (id, baseName);
        if (hasSecondary)
            secondary = new Index (id, indexName);
      }

    public int getId ()
      {
        return id;
      }

    //  Dispatch the request to the matching index operation;
    
    protected void process (Request request, SearchCommand command)
        throws IOException
      {
        // The command object must match the command name, or the cast fails. An unknown name does
        // nothing.
        String commandName = request.getCommand ();
        if (commandName.equals ("FIND") || commandName.equals ("FUZZY"))
            if (request.isSingleSource ())
                fetchSimple (request, (ResultPage) command);
            else
                fetchCombined (request, (ResultPage) command);
        else if (commandName.equals ("LIST"))
            primary.list (request, (ListCommand) command);
        else if (commandName.equals ("COUNT"))
            primary.count (request, (CountCommand) command);

        // Both indexes are closed after every request, whatever was run.
        primary.close ();
        if (secondary != null)
            secondary.close ();
      }

    private void fetchSimple (Request request, ResultPage page)
        throws IOException
      {
        int start   = request.getStart ();
        int count   = request.getHitCount ();
        // A count outside 1 to the limit is replaced by the limit.
        if (count < 1 || count> Limits.simpleLimit ())
            count = Limits.simpleLimit ();
    
        if (hasSecondary)
          {
            // The secondary index is searched first. Its return value shifts start, and the hits
            // it placed reduce what the primary index may add.
            start -= secondary.search (request, start, count, page);
            count -= page.getCount ();
          }

        if (count> 0)
            primary.search (request, start, count, page);
      }

    private void fetchCombined (Request request, ResultPage page)
        throws IOException
      {
        // Separate pages let the two indexes' hits be merged by rank. If only one page has hits it
        // is copied, and if neither does, page is left as it was.
        ResultPage  pageA = new ResultPage ("", "");
        ResultPage  pageB = new ResultPage ("", "");
        pageA.setRequest (request);
        pageB.setRequest (request);
        int start   = request.getStart ();
        int count   = request.getHitCount ();
        if (count < 1 || count> Limits.combinedLimit ())
            count = Limits.combinedLimit ();

        if (hasSecondary)
          {
            start -= secondary.search (request, start, count, pageA);
            count -= pageA.getCount ();
          }

        if (count> 0)
            primary.search (request, start, count, pageB);

        if (pageA.getCount () != 0 && pageB.getCount () != 0)
            page.merge (pageA, pageB);
        else if (pageA.getCount () != 0)
            page.copyFrom (pageA);
        else if (pageB.getCount () != 0)
            page.copyFrom (pageB);
      }

    protected void reset ()
      {
        primary.close ();
        if (secondary != null)
            secondary.close ();
      }
}
