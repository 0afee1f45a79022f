package itm.nr.invert;

import itm.nr.ctree.$183;
import itm.nr.ctree.$186;
import itm.nr.ctree.$207;
import itm.nr.parse.$20;
import itm.nr.parse.$298;
import itm.nr.util.$315;
import itm.nr.util.$42;
import itm.nr.util.Log;

import java.io.IOException;

/**
 * Performs analyzing of a resource.
 */
public class PathAnalyzer
    implements $326
{
    /**
     * the index that the terms are stored in
     */
    private $308 index;


    /**
     * flag for whether to use a filter while indexing
     */
    private boolean useFilter;

    /**
     * the filter to use, ie. a list of stop words
     */
    private $207 filter;


    /**
     * create a new PathAnalyzer.
     *
     * @param indexDir  the name of the index
     * @param invertDir the name of the filter to open
     * @param attr      settings passed on to the index
     * @param filterOn  true if we should filter out stop words
     * @throws IOException if the index or the filter cannot be opened
     */
    public PathAnalyzer (String indexDir,
                         String invertDir,
                         $315 attr,
                         boolean filterOn) throws IOException
    {
        // Every later use of the filter is guarded by useFilter, so when filtering is off, filter
        // stays null and is never touched.
        index = new $308(indexDir, attr);

        useFilter = filterOn;
        if (useFilter) {
            // The filter is opened once here but closed at the end of $596.
            filter = $186.$638(invertDir);
            filter.$738();
        }
    }


    /**
     * Indexes each of the given children. The given tokenizer is used to get
     * the tokens, and each word is stored using the index. If the filter is
     * turned on then any words in the filter are ignored.
     *
     * @param children the children to index
     * @param tokens   tokenizer for splitting the document into terms
     * @throws IOException if something went wrong during the index
     */
    public void $596 ($20 children,
                      $298 tokens)
        throws IOException
    {
        // The counter only bounds the number of passes. Each child comes from $53(), not from
        // position i.
        try {
        for (int i = 0; i < children.$51(); i++) {
            $42 child = children.$53();
            int docID = child.$109();
            // The tokenizer is pointed at this child's $135 and $136 values before any token is
            // read from it.
            tokens.$1091(child.$135, child.$136);
            while (true) {
                String workToken;
                try {
                    StringBuffer token = tokens.$1089();

                    // make a copy of the token, because the tokenizer will reuse it
                    workToken = new String(token.toString());
                }
                catch (Exception ex) {
                    // A tokenizer failure ends only this child's tokens, after logging; the outer
                    // loop goes on with the next child.
                    Log.log(logName(), ex, "during getToken for " + children.$79);
                    break;
                }

                // check the length of the token, and truncate if needed
                int length = workToken.length();
                // An empty token marks the end of this child's tokens; the inner loop has no other
                // normal exit.
                if (length == 0) {
                    break;
                }
                // Tokens longer than 62 characters keep only their first 62, so a 70-character
                // token is stored as 62. Two long words sharing those 62 characters are indexed as
                // the same term.
                if (length > 62) {
                    workToken = workToken.substring(0, 62);
                }

                // index the word, unless it's on the filter list
                if (!useFilter || !filter.$734(workToken)) {
                    // The filter is checked against the truncated token, not the full one.
                    index.$1134(workToken, docID);
                }
            }
        }

        } finally {
        // close the filter, if it was opened
        if (useFilter)
            (($183)filter).$623();
        }
    }


    /**
     * Performs the search. Returns the number of occurrences.
     *
     * @param query the term (string) to search for
     * @return the number of occurrences
     * @throws IOException if something went wrong during the search
     */
    public int $595 (String query)
        throws IOException
    {
        // $1133() runs before every $1132() lookup; keep that order.
        index.$1133();
        return index.$1132(query);
    }


    private String logName ()
    {
        return "PathAnalyzer";
    }


}
