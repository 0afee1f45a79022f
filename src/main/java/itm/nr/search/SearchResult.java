/*
 * Holds one server's hits in order, with a cursor for reading them and the server's max rank and
 * total hit count. A result is either filled by addHit, which may rewrite each hit's address from
 * display preferences and the query terms, or parsed from protocol lines. In that case SERVER,
 * FREQ and HITS header lines come up to the first URL, then URL lines, each with optional CONTENT
 * and TITLE lines, follow until END. merge and copyFrom build a result from others, and write and
 * writeToFile print it. next, write, writeToFile, replace, sumRanks and sameAs all move the same
 * cursor.
 */
package itm.nr.search;

import itm.nr.catalog.Catalog;
import itm.nr.hummingbird.dp.DpCgi;
import itm.nr.hummingbird.dp.DpFile;
import itm.nr.hummingbird.dp.DpViewerByteServer;
import itm.nr.hummingbird.dp.DpViewerCgi;
import itm.nr.url.UrlItem;
import itm.nr.util.Filter;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Preferences;

import java.io.DataInput;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

// SearchResult: Contains formatted search results, including server score and
// hit information;

public class SearchResult extends SearchServer
{
    private Vector hits;
    private int maxRank;
    private int totalHits;
    /**
     * Index of the hit that next returns; rewind resets it to 0.
     */
    private int cursor;
    /**
     * Left null by the plain parsing constructor; write needs it set, since it reads the display
     * format from it.
     */
    protected Query query;

    public SearchResult(String database, String server)
    {
        super(database, server);
        initHits();
    }

    public SearchResult(DataInput input) throws IOException
    {
        initHits();
        String line = "";
        // line starts empty so the loop reads at least once; a null read returns with no hits.
        while (!line.startsWith("URL") && !line.equals("END"))
        {
            line = input.readLine();
            if (line == null)
                return;
            if (line.startsWith("SERVER"))
                parseServerLine(line);
            else if (line.startsWith("FREQ"))
                parseFreqLine(line);
            else if (line.startsWith("HITS"))
                parseHitsLine(line);
        }
        // line now holds the first URL or END line, which is handled first here; because of that,
        // a CONTENT or TITLE line always follows an added hit. An unparsable URL line stops
        // reading, leaving later lines unread.
        do
        {
            if (line.equals("END"))
                break;
            if (line.startsWith("URL"))
            {
                if (!parseUrlLine(line))
                    break;
            }
            else if (line.startsWith("CONTENT"))
            {
                parseContentLine(line);
            }
            else if (line.startsWith("TITLE"))
            {
                parseTitleLine(line);
            }
            line = input.readLine();
        } while (line != null);
    }

    public SearchResult(DataInput input, Query query) throws IOException
    {
        this(input);
        this.query = query;
    }

    private void initHits()
    {
        hits = new Vector();
    }

    protected void respond(Query query, ResponseBuilder builder) throws IOException
    {
        // Invalid queries leave the result unchanged; otherwise the query and its hit count are
        // stored before the builder runs.
        if (!query.isValid())
            return;
        this.query = query;
        setHitCount(query.getHitCount());
        builder.build(query, this);
    }

    protected void setQuery(Query query)
    {
        this.query = query;
    }

    public void addHit(int rank, URL url, int length, Filter filter, int limit)
        throws MalformedURLException
    {
        UrlItem address;
        address = new UrlItem(url);
        // Addresses whose file part ends in .dp, in any case, get a class chosen by the DP mode
        // preference; any other mode keeps the plain UrlItem.
        if (address.getUrl().getFile().toLowerCase().endsWith(".dp"))
            if (Preferences.getDpMode().equals("None"))
                address = new DpFile(url);
            else
            if (Preferences.getDpMode().equals("CGI"))
                address = new DpCgi(url, limit, Preferences.getCgiPath());
            else
            if (Preferences.getDpMode().equals("Java Viewer & CGI"))
                address = new DpViewerCgi(url, limit, query.getQuery(),
                                          Preferences.getViewerPath(),
                                          Preferences.getCgiPath());
            else
            if (Preferences.getDpMode().equals("Java Viewer & Byte Server"))
                address = new DpViewerByteServer(url, limit, query.getQuery(),
                                                 Preferences.getViewerPath());
        // With term expansion on, the address becomes the URL plus "?" and the query terms joined
        // by '+'; this replaces any .dp-specific address built above.
        if (Preferences.isExpandTerms())
        {
            StringTokenizer tokens;
            String queryText;
            if (query.getType().equals("FUZZY"))
            {
                queryText = query.getFuzzyQuery();
                tokens = new StringTokenizer(queryText, " \t\n\r~!&|^");
            }
            else
            {
                queryText = query.getQuery();
                // In non-fuzzy queries, the '!' and everything after it are dropped. This keeps
                // negated terms out of the URL.
                int exclamIndex = queryText.indexOf('!');
                if (exclamIndex >= 0)
                    tokens = new StringTokenizer(queryText.substring(0, exclamIndex) .trim(),
                                                 " \t\n\r~&|^");
                else
                    tokens = new StringTokenizer(queryText, " \t\n\r~!&|^");
            }
            String newQueryText = "";
            while (tokens.hasMoreTokens())
            {
                String nextToken = tokens.nextToken();
                // Each token loses its first and last characters, e.g. a five-character token
                // "[cat]" gives "cat"; a one-character token makes substring throw
                // StringIndexOutOfBoundsException.
                String term = nextToken.substring(1, nextToken.length() - 1);

                // For fuzzy queries against an existing catalog, strip the leading character;

                try
                {
                    // If the catalog check throws, the term is kept whole.
                    if (Catalog.exists(Catalog.defaultName()) && query.getType().equals("FUZZY"))
                        term = term.substring(1);
                }
                catch (IOException e)
                {
                }
                catch (ItemNotFoundException e1)
                {
                }
                newQueryText += term + '+';
            }
            // E.g. terms cat and dog give "cat+dog"; with no tokens the text is empty and the URL
            // just gains "?".
            queryText = newQueryText.endsWith("+")
                ? newQueryText.substring(0, newQueryText.length() - 1) : newQueryText;
            address = new UrlItem(url.toString() + "?" + queryText);
        }
        Hit nextHit = new Hit(rank, address, length, filter);
        hits.addElement(nextHit);
        // merged is not declared in this class; when it is set, hits are stored without adding to
        // the score.
        if (!merged)
            addScore(rank);
    }

    /**
     * Applies replaceText to hits from the current cursor onward, since it does not rewind; an
     * empty from string changes nothing.
     */
    public void replace(String from, String to) throws MalformedURLException
    {
        if (from.length() == 0)
            return;
        for (int counter = 0; counter < size(); counter++)
        {
            Hit nextHit = next();
            if (nextHit == null)
                break;
            nextHit.replaceText(from, to);
        }

    }

    /**
     * Used by the parser: no .dp or term rewriting, and an empty Filter.
     */
    private void addPlainHit(int rank, URL url, int length)
    {
        UrlItem address = new UrlItem(url);
        Hit nextHit = new Hit(rank, address, length, new Filter());
        hits.addElement(nextHit);
        if (!merged)
            addScore(rank);
    }

    /**
     * Reads "URL rank address length"; a missing field, non-numeric number or malformed URL
     * returns false, which ends parsing.
     */
    private boolean parseUrlLine(String line)
    {
        int rank;
        String urlString;
        int length;
        StringTokenizer tokens = new StringTokenizer(line);
        try
        {
            tokens.nextToken();
            rank = Integer.parseInt(tokens.nextToken());
            urlString = tokens.nextToken();
            length = Integer.parseInt(tokens.nextToken());
        }
        catch (NoSuchElementException e)
        {
            return false;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        try
        {
            addPlainHit(rank, new URL(urlString), length);
            return true;
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }

    /**
     * Reads "HITS maxRank totalHits"; unlike URL lines, a bad field throws out of the constructor.
     */
    private void parseHitsLine(String line)
    {
        StringTokenizer tokens;
        tokens = new StringTokenizer(line);
        tokens.nextToken();
        maxRank = Integer.parseInt(tokens.nextToken());
        totalHits = Integer.parseInt(tokens.nextToken());
    }

    private void parseContentLine(String line)
    {
        // Spaces are returned as tokens, so the keyword and one space are skipped and the rest of
        // the line is taken with new delimiters; e.g. "CONTENT some text" gives "some text", and a
        // bare "CONTENT" gives an empty content.
        StringTokenizer tokens = new StringTokenizer(line, " ", true);
        try
        {
            tokens.nextToken();
            tokens.nextToken();
            ((Hit)hits.lastElement()).setContent(tokens.nextToken("\n\r"));
        }
        catch (NoSuchElementException e)
        {
            ((Hit)hits.lastElement()).setContent("");
        }
    }

    private void parseTitleLine(String line)
    {
        // Same as parseContentLine, for the title.
        StringTokenizer tokens = new StringTokenizer(line, " ", true);
        try
        {
            tokens.nextToken();
            tokens.nextToken();
            ((Hit)hits.lastElement()).setTitle(tokens.nextToken("\n\r"));
        }
        catch (NoSuchElementException e)
        {
            ((Hit)hits.lastElement()).setTitle("");
        }
    }

    /**
     * maxRank keeps the first nonzero value given while totalHits adds up, e.g. calls with (90,10)
     * then (70,5) give 90 and 15.
     */
    public void addCounts(int maxRank, int totalHits)
    {
        if (this.maxRank == 0)
            this.maxRank = maxRank;
        this.totalHits += totalHits;
    }

    public int getMaxRank()
    {
        return maxRank;
    }

    public int getTotalHits()
    {
        return totalHits;
    }

    public int size()
    {
        return hits.size();
    }

    /**
     * Past the end it returns null and leaves the cursor where it is.
     */
    public Hit next()
    {
        try
        {
            Hit nextHit = (Hit)hits.elementAt(cursor);
            cursor++;
            return nextHit;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return null;
        }
    }

    /**
     * Position is 1-based: 1 gives the first hit, and 0 or anything beyond size returns null.
     */
    public Hit getHitAt(int position)
    {
        try
        {
            Hit nextHit = (Hit)hits.elementAt(position-1);
            return nextHit;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return null;
        }
    }



    protected void rewind()
    {
        cursor = 0;
    }

    // Write human-viewable version.

    public void write(PrintStream output)
    {
        output.println("SERVER " + server);
        // FREQ is printed only when positive, HITS only when both counts are positive; the cursor
        // is rewound before the hits are printed.
        if (frequency> 0)
            output.println("FREQ " + frequency);
        if (maxRank> 0 && totalHits> 0)
            output.println("HITS " + maxRank + " " + totalHits);
        rewind();
        for (int counter = 0; counter < size (); counter++)
        {
            Hit nextHit = next();
            if (nextHit == null)
                break;
            nextHit.printFormatted(output, query.getDisplayFormat());
        }

    }

    // Write raw hit records to a file;

    public void writeToFile(String filename) throws IOException
    {
        // Overwrites the file, prints each hit raw and ends with a terminator line.
        PrintStream output = new PrintStream(new FileOutputStream(filename), true);
        rewind();
        for (int counter = 0; counter < size(); counter++)
        {
            Hit nextHit = next();
            if (nextHit == null)
                break;
            nextHit.printRaw(output);
        }

        output.println("search terminator");
        output.close();
    }

    /**
     * Appends the hits of a and b to this result's hits in descending rank, taking a's hit on
     * ties; returns false and adds nothing if either is empty. E.g. a ranked 90, 50 and b ranked
     * 70 give 90, 70, 50.
     */
    public boolean merge(SearchResult a, SearchResult b)
    {
        a.rewind();
        b.rewind();
        if (a.size() == 0 || b.size() == 0)
            return false;
        Hit hitA = a.next();
        Hit hitB = b.next();
        int rankA = hitA.getRank();
        int rankB = hitB.getRank();
        do
        {
            if (rankA >= rankB)
            {
                hits.addElement(hitA);
                addScore(rankA);
                hitA = a.next();
                if (hitA == null)
                {

                    // a has run out of hits.  Add remaining b hits to composite;

                    hits.addElement(hitB);
                    addScore(rankB);
                    while ((hitB = b.next()) != null)
                    {
                        hits.addElement(hitB);
                        addScore(hitB.getRank());
                    }
                    break;
                }
                rankA = hitA.getRank();
            }
            else
            {
                hits.addElement(hitB);
                addScore(rankB);
                hitB = b.next();
                if (hitB == null)
                {

                    // b has run out of hits.  Add remaining a hits to composite;

                    hits.addElement(hitA);
                    addScore(rankA);
                    while ((hitA = a.next()) != null)
                    {
                        hits.addElement(hitA);
                        addScore(hitA.getRank());
                    }
                    break;
                }
                rankB = hitB.getRank();
            }
        } while (true);

        // Compute new max-rank and total-hits;

        maxRank = a.getMaxRank();
        // The max rank comes from a alone, while total hits are the sum of both inputs.
        totalHits = a.getTotalHits() + b.getTotalHits();
        return true;
    }

    /**
     * Appends r's hits, adding each rank to the score regardless of merged, and replaces both
     * counts with r's.
     */
    public void copyFrom(SearchResult r)
    {
        r.rewind();
        Hit nextHit;
        while ((nextHit = r.next()) != null)
        {
            hits.addElement(nextHit);
            addScore(nextHit.getRank());
        }
        maxRank = r.getMaxRank();
        totalHits = r.getTotalHits();
    }

    /**
     * Leaves the cursor at the end.
     */
    public int sumRanks()
    {
        int sum = 0;
        rewind();
        for (int counter = 0; counter < size(); counter++)
        {
            Hit nextHit = next();
            if (nextHit == null)
                break;
            sum += nextHit.getRank();
        }

        return sum;
    }

    // Field-by-field comparison of two results;

    public boolean sameAs(SearchResult r)
    {
        // Checks header fields first, then compares hits pairwise on rank, address, length, title
        // and content; both cursors are rewound and left past the compared hits.
        if (frequency != r.getFrequency())
            return false;
        if (maxRank != r.getMaxRank())
            return false;
        if (totalHits != r.getTotalHits())
            return false;
        if (!database.equals(r.getDatabase()))
            return false;
        if (size() != r.size())
            return false;
        rewind();
        r.rewind();
        do
        {
            Hit hitA = next();
            if (hitA == null)
                break;
            Hit hitB = r.next();
            if (hitB == null)
                return false;
            if (hitA.getRank() != hitB.getRank())
                return false;
            if (!hitA.getAddress().equals(hitB.getAddress()))
                return false;
            if (hitA.getLength() != hitB.getLength())
                return false;
            if (!hitA.getTitle().equals(hitB.getTitle()))
                return false;
            if (!hitA.getContent().equals(hitB.getContent()))
                return false;
        } while (true);
        if (r.next() != null)
            return false;
        return true;
    }
}
