/*
 * Searches through a primary index and, when the configured copy count is at least two, a
 * secondary index as well. process sends FIND and FUZZY requests to one of two fetch paths, sends
 * LIST and COUNT to the primary alone, and then closes the indexes. Both fetch paths query the
 * secondary first. They then shrink the primary's offset by the value that search returns and its
 * quota by the hits it added.
 */
package itm.nr.search;

import itm.nr.util.Config;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;

//  DBSearcher:  contains one or two indexes to be searched;

public class DBSearcher
{
    private int         id;
    private String      baseName;           //  Catalog base name;
    /**
     * Set only when the copy count is 2 or more, e.g. base name "cat" with count "3" gives "cat3".
     */
    private String      indexName;          //  Secondary index name if copies;
    private String      countText;
    private boolean     hasSecondary;
    private IndexSearch primary;            //  Primary index;
    private IndexSearch secondary;          //  Secondary index if copies;
    private SearchRequest lastRequest;

    public DBSearcher (int id, String baseName)
        throws IOException, ItemNotFoundException
      {
        this.id = id;
        this.baseName = baseName;
        
        countText = Config.getCopyCount ();
        // Non-numeric copy count text makes parseInt throw NumberFormatException; a count of 0 or
        // 1 leaves secondary null.
        if (Integer.parseInt (countText) < 2)
            hasSecondary = false;
        else
          {
            hasSecondary = true;
            indexName = baseName + countText;
          }

        primary = new IndexSearch (id, baseName);
        if (hasSecondary)
            secondary = new IndexSearch (id, indexName);
      }

    public int getId ()
      {
        return id;
      }

    //  Dispatch the request to the matching index operation;
    
    protected void process (SearchRequest request, SearchCommand command)
        throws IOException
      {
        String commandName = request.getCommand ();
        // The command object must be the subtype each branch casts to, or a ClassCastException
        // results; an unrecognised command name searches nothing but still closes the indexes.
        if (commandName.equals ("FIND") || commandName.equals ("FUZZY"))
            if (request.isNoSort ())
                fetchSimple (request, (SearchResults) command);
            else
                fetchCombined (request, (SearchResults) command);
        else if (commandName.equals ("LIST"))
            primary.list (request, (ServerSearch) command);
        else if (commandName.equals ("COUNT"))
            primary.count (request, (CountSearch) command);

        primary.close ();
        if (secondary != null)
            secondary.close ();
      }

    private void fetchSimple (SearchRequest request, SearchResults page)
        throws IOException
      {
        int start   = request.getFirstResult ();
        int count   = request.getMaxResults ();
        // A request count below 1 or above the configured maximum is replaced by that maximum,
        // e.g. 0 or 500 both become 200 when the maximum is 200.
        if (count < 1 || count> Config.getMaxNotSorted ())
            count = Config.getMaxNotSorted ();
    
        if (hasSecondary)
          {
            start -= secondary.search (request, start, count, page);
            // The primary is asked only for what the secondary left, e.g. a count of 50 with 20
            // hits from the secondary leaves 30.
            count -= page.getCount ();
          }

        if (count> 0)
            primary.search (request, start, count, page);
      }

    private void fetchCombined (SearchRequest request, SearchResults page)
        throws IOException
      {
        SearchResults  pageA = new SearchResults ("", "");
        SearchResults  pageB = new SearchResults ("", "");
        pageA.setQuery (request);
        pageB.setQuery (request);
        int start   = request.getFirstResult ();
        int count   = request.getMaxResults ();
        if (count < 1 || count> Config.getMaxSorted ())
            count = Config.getMaxSorted ();

        if (hasSecondary)
          {
            start -= secondary.search (request, start, count, pageA);
            count -= pageA.getCount ();
          }

        if (count> 0)
            primary.search (request, start, count, pageB);

        // Merge only when both pages have hits, otherwise copy whichever one does; if both are
        // empty, page is left as it was.
        if (pageA.getCount () != 0 && pageB.getCount () != 0)
            page.merge (pageA, pageB);
        else if (pageA.getCount () != 0)
            page.copyFrom (pageA);
        else if (pageB.getCount () != 0)
            page.copyFrom (pageB);
      }

    /**
     * Closes both indexes without searching, as process does at its end.
     */
    protected void reset ()
      {
        primary.close ();
        if (secondary != null)
            secondary.close ();
      }
}
