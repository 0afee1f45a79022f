package itm.nr.search;

import itm.nr.ctree.$150;
import itm.nr.ctree.$186;
import itm.nr.ctree.$207;
import itm.nr.ctree.$327;
import itm.nr.invert.$10;
import itm.nr.invert.$226;
import itm.nr.invert.$240;
import itm.nr.invert.$55;
import itm.nr.parse.$20;
import itm.nr.util.$104;
import itm.nr.util.$245;
import itm.nr.util.$26;
import itm.nr.util.$270;
import itm.nr.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps per-query state (root, entries, count, level, path), so one instance serves one query at a
 * time; $787 clears that state between queries.
 */
public class IndexSearch implements $121, $10
{
    private int id;
    private $207 index;

    private static Vector hits;
    private static $150 hit;

    private boolean multiple;
    private int maxResults;
    private int startIndex;
    private boolean backwards;
    private int count;

    private $327 lookup;
    private String indexName;
    private $226 reader;

    private $133 root;

    private byte level;
    private short path[];
    private $55 nodes[];
    private $76 entries;
    /**
     * Toggled with ~ in sortEntries, so it alternates between -1 and 0; a forward search resets it
     * to -1 before sorting.
     */
    private int flip = -1;
    /**
     * Bounds path, nodes and the keys built in addEntry; readTree indexes nodes[level], so the
     * tree must stay under 20 levels.
     */
    private static final int MAX_DEPTH = 20;


    public IndexSearch(int id, String indexDir) throws IOException
    {
	this.id = id;

	path = new short[MAX_DEPTH];
	nodes = new $55[MAX_DEPTH];
	for (int i = 0; i < MAX_DEPTH; i++)
	    nodes[i] = new $55();

	root = null;

	// Leaf lookups read from this file, for example "news" becomes "news.idx".
	indexName = new StringBuffer(String.valueOf(indexDir)).append(".idx").toString();
	index = $186.$638(indexDir);
	index.$738();
	lookup = new $327();
	lookup.$1200();

	reader = new $226(indexDir);
	entries = new $76();
	count = 0;
    }


    public int $783() { return(id); }


    protected void $787()
    {
	if (root != null) {
	    // After evaluation, root.$663 names the result file, which is deleted here.
	    if (root.$663 != null)
		new File((String)root.$663).delete();

	    root = null;
	}
	entries.$184();
	lookup.$1200();
    }


    /**
     * Returns how many entries were skipped before the first result, which is startIndex - 1
     * unless fewer entries exist.
     */
    protected int $785($237 query, int offset, int limit,
		       $131 results)
	throws IOException
    {
	String line = query.$836();

	startIndex = offset;
	maxResults = limit;
	backwards = query.$832();
	count = 0;

	int max = $270.$1014();
	int min = $270.$994();

        // A limit below 1 or above the cap means "use the cap"; backward searches are capped by
        // $994, forward ones by $1014.
        if (backwards) {
            if (maxResults < 1 || maxResults > min)
                maxResults = min;
        } else {
            if (maxResults < 1 || maxResults > max)
                maxResults = max;
	}

        // startIndex is 1-based.
        if (startIndex < 1)
            startIndex = 1;

	// Quote marks become spaces, so a quoted phrase is split into ordinary terms.
	line = line.replace('"', ' ');

	root = parseQuery(line);
	// A $283 stops evaluation quietly, and fillResults still reads whatever file root.$663 names.
	try {
	    evaluateTree(root);
	} catch ($283 x) {}

	return(fillResults(results));
    }


    protected void $790($237 query, $36 response)
	throws IOException
    {
	String term = query.$836();
	StringTokenizer st = new StringTokenizer(term);

        String name = st.nextToken();
        if (st.hasMoreTokens())
            return;

        // Only a single-token query is answered; its first and last characters are stripped, so
        // "\"abc\"" becomes "abc".
        name = name.substring(1, name.length() - 1);

	$150 tmp = ($150)lookup;
        tmp.$758 = name;
        index.$737(lookup);

        if (lookup.$1630)
            response.$85(tmp.$759);
    }


    protected void $777($237 query, $132 response)
	throws IOException
    {
	String term = query.$836();
	boolean stripWildMark = query.$835();
	StringTokenizer st = new StringTokenizer(term);

        String name = st.nextToken();
        if (st.hasMoreTokens())
            return;

        name = name.substring(1, name.length() - 1);

        $150 result = ($150)lookup;
        result.$758 = name;
        hits = index.$735(lookup, true);

        // With stripWildMark, the first character of every hit is dropped.
        if (stripWildMark) {
            for (int i = 0; i < hits.size(); i++) {
                hit = ($150)hits.elementAt(i);
                response.$423(hit.$527().substring(1));
            }
        } else {
            for (int i = 0; i < hits.size(); i++) {
                hit = ($150)hits.elementAt(i);
                response.$423(hit.$527());
            }
        }
    }


    private $133 parseQuery(String expr)
    {
        $133 q = null;
	int lastLeft = -2;
	int lastRight = -2;

        // Precedence is a bracketed part first, then | or ^, then & or !, then plain terms.
        // Operators must have exactly one space on each side: for "a | b", p2 is 2, the left side
        // is substring(0, 1) and the right side is substring(4).
        try {
	    // Check start of sub-expression
            int p1 = expr.indexOf('[');
            if (p1 != -1) {
		// Parse sub-expression
                int p2 = expr.indexOf(']');
		// The bracketed part is ANDed with whatever follows "] ", so a bracket needs a space and
		// another expression after it; only the first ']' is used.
		$12 newEntry = new $12();
		newEntry.$13('&');
		newEntry.$664 = parseQuery(expr.substring(p1 + 1, p2));
		newEntry.$665 = parseQuery(expr.substring(p2 + 2));
		q = newEntry;
	    } else {
		// Check whether there is an ORed expression
                int p2 = $104.$285(expr, "|^");
		if (p2 != -1) {
		    // Parse ORed expression
		    $12 newEntry = new $12();
		    newEntry.$13(expr.charAt(p2));
		    newEntry.$664 = parseQuery(expr.substring(0, p2 - 1));
		    newEntry.$665 = parseQuery(expr.substring(p2 + 2));
		    q = newEntry;
		} else {
		    // Check wether there is an expression ANDed or
		    // butNOTed
		    int p3 = $104.$285(expr, "&!");
		    if (p3 != -1) {
			// Yes, then parse this expression
			$12 newEntry = new $12();
			newEntry.$13(expr.charAt(p3));
			newEntry.$664
			    = parseQuery(expr.substring(0, p3 - 1));
			newEntry.$665
			    = parseQuery(expr.substring(p3 + 2));
			q = newEntry;
		    } else
			// It is just a Term
			q = parseTerms(trim(expr));
		}
	    }
        } catch (StringIndexOutOfBoundsException sobe) {
            // A malformed expression reaches the caller unchanged as
            // StringIndexOutOfBoundsException.
            throw sobe;
        }

        return(q);
    }


    /**
     * Removes spaces only, not tabs; an all-space string gives "".
     */
    private String trim(String s)
    {
        int start = 0;
        int max = s.length();
        while (start < max && s.charAt(start) == ' ')
            start++;

        if (start == max)
            return "";

        int end = max - 1;
        while (end >= 0 && s.charAt(end) == ' ')
            end--;

        return s.substring(start, end + 1);
    }



    private boolean endsWithStar(String s)
    {
        if (s.charAt(s.length() - 1) == '*')
            return true;

	return false;
    }


    /**
     * Sets multiple as a side effect that parseTerms reads right after. No hits gives the bare
     * prefix, one hit gives that term, and several are joined as "cat | cats" so parseQuery builds
     * an OR tree.
     */
    private String expandWildcard(String expr)
    {
        String name = expr.substring(0, expr.length() - 1);
        $150 tmp = ($150)lookup;
        tmp.$758 = name;

        try {
            hits = index.$735(lookup, true);
        } catch (IOException ioe) {}

	if (hits.size() > 1)
	    multiple = true;
	else
	    multiple = false;

        if (hits.size() == 0)
            return name;

        hit = ($150)hits.elementAt(0);
        StringBuffer sb = new StringBuffer(hit.$527());

        for (int i = 1; i < hits.size(); i++) {
            hit = ($150)hits.elementAt(i);
            sb.append(" | ").append(hit.$527());
        }

        return sb.toString();
    }


    private $133 parseTerms(String expr)
    {
        // Terms are ANDed unless the expression is marked with '~'
        int op = '&';
        String e;

        if (expr.indexOf('~') != -1) {
	    op = '~';
            e = expr.substring(2);
	} else
            e = expr;

        StringTokenizer st = new StringTokenizer(e);
        String term = st.nextToken();

        $133 treeBranch;

        if (endsWithStar(term)) {
            String expansion = expandWildcard(term);
	    if (multiple)
		treeBranch = parseQuery(expansion);
	    else
		treeBranch = new $181(expansion);
	} else
	    treeBranch = new $181(term);

        // Builds a left-deep tree, so "a b c" becomes ((a & b) & c).
        while (st.hasMoreTokens()) {
            term = st.nextToken();
            $133 newBranch = new $12(op);
	    newBranch.$664 = treeBranch;
	    treeBranch = newBranch;

            if (endsWithStar(term)) {
                String expansion = expandWildcard(term);
		if (multiple)
		    treeBranch.$665 = parseQuery(expansion);
		else
		    treeBranch.$665 = new $181(expansion);
	    } else
		treeBranch.$665 = new $181(term);
        }

        return(treeBranch);
    }


    private void evaluate($133 term)
	throws IOException, $283
    {
        String unused = "";
        boolean negation = false;
        $18 vde = null;

        String outputFile = $104.$290();

        switch (term.$425()) {
        case 1: {
            // Leaf node: look up the term in the index
            String name = indexName;
            $150 look = ($150)lookup;
            look.$758 = (String)term.$663;
            index.$737(lookup);

            $18 db;
            int c;

            // A missing term still gets a result file name, from an empty $18, so its parent can
            // treat it like any evaluated node.
            if (lookup.$1630) {
                c = look.$760;
                db = new $18(name, c, outputFile);
                db.$33();
                term.$663 = outputFile;
                term.$666 = 3;
            } else {
                db = new $18();
                term.$663 = db.$39();
                term.$666 = 3;
            }

            db.$41();
            return;
        }

        case 2: {
            // Internal node: combine both operands
            String name1;
            int c1;

            // Leaf children are never evaluated on their own; they are looked up here. A missing
            // term passes a null name and count 0.
            if (term.$664.$425() == 1) {
                name1 = indexName;
                $150 look1 = ($150)lookup;
                look1.$758 = (String)term.$664.$663;
                index.$737(lookup);

                if (lookup.$1630) {
                    c1 = look1.$760;
                } else {
                    name1 = null;
                    c1 = 0;
                }
            } else {
                name1 = (String)term.$664.$663;
                c1 = 0;
            }

            String name2;
            int c2;

            if (term.$665.$425() == 1) {
                name2 = indexName;
                $150 look2 = ($150)lookup;
                look2.$758 = (String)term.$665.$663;
                index.$737(lookup);

                if (lookup.$1630) {
                    c2 = look2.$760;
                } else {
                    name2 = null;
                    c2 = 0;
                }
            } else {
                name2 = (String)term.$665.$663;
                c2 = 0;
            }

            try {
                vde = new $18(name1, c1, name2, c2, outputFile);

                // Internal nodes hold their operator character as an Integer in $663. An unknown
                // operator runs no combine step and leaves negation false.
                switch (((Integer)term.$663).intValue()) {
                case '!':
                    negation = vde.$32();
                    break;
                case '&':
                    negation = vde.$40(1);
                    break;
                case '^':
                    negation = vde.$34();
                    break;
                case '|':
                    negation = vde.$44();
                    break;
                case '~':
                    negation = vde.$30();
                    break;
                default:
                    break;
                }

                String s;

                if (negation)
                    s = vde.$36();
                else
                    s = vde.$39();

                // The intermediate output is closed and deleted, and the node then holds only its
                // result name in $663.
                vde.$77.close();
                new File(outputFile).delete();

                term.$664 = null;
                term.$665 = null;
                term.$663 = s;
                term.$666 = 3;
            } finally {
                if (vde != null)
                    vde.$41();
            }

            return;
        }

        default:
            return;
        }
    }


    private void evaluateTree($133 term)
	throws IOException, $283
    {
        // Post-order: internal children are reduced first so their $663 names a result file; $665
        // is assumed non-null whenever $664 is.
        if (term.$664 == null) {
            evaluate(term);
            return;
        }

        if (term.$664.$425() == 2)
            evaluateTree(term.$664);

        if (term.$665.$425() == 2)
            evaluateTree(term.$665);

        evaluate(term);
    }


    private int fillResults($131 results)
	throws IOException, FileNotFoundException
    {
	final String fn = (String)root.$663;
	final RandomAccessFile f = openTempFile(fn);

	readTree(f);
	f.close();

        // Forward results are sorted by $246 ascending; backward results keep file order.
        if (!backwards) {
            flip = -1;
            sortEntries(entries.$183(), entries.$179());
        }

	$74 node = entries.$185();
        int i = 0;
        // For example, startIndex 11 skips 10 entries.
        while (node != null && i < (startIndex - 1)) {
            node = entries.$181();
            i++;
        }

	int nStartIndex = i;
        int n = 0;

	// Entries that cannot be read are not added but still count toward maxResults.
	while (node != null && n < maxResults) {
            $20 item = new $20();
            boolean found = true;

            try {
                found = reader.$807(node.$245, item);
            } catch (IOException ioe) {
            } catch ($26 bte) {
                Log.log(toString(), bte, "");
                found = false;
            }

            if (found)
                results.$401(node.$246, item.$79, item.$80,
				 item.$52(), item.$81);

            node = entries.$181();
            n++;
        }

        // Reports the total number of entries found by readTree, capped at maxResults.
        if (count <= maxResults)
            results.$408(startIndex, count);
        else
            results.$408(startIndex, maxResults);

	return(nStartIndex);
    }


    private RandomAccessFile openTempFile(String fn)
	throws FileNotFoundException, IOException
    {
	// Mode "rw" creates the file if it is missing. level and path are reset because readTree
	// relies on both.
	final RandomAccessFile f = new RandomAccessFile(fn, "rw");
	level = 0;

	for (int i = 0; i < MAX_DEPTH; i++)
	    path[i] = 0;

	return(f);
    }


    private void readTree(RandomAccessFile f) throws IOException
    {
	final $240 node = nodes[level];
	node.$867(f);

	if ((node.$1264 & 0x60) == 0 && (node.$1263 & 0x10) == 0) {
	    // Descend into every child of this node
	    short num = node.$862();
	    // The current level is saved because recursion changes level; path[since] is advanced from
	    // -1 through each child.
	    byte since = level;
	    path[since] = -1;

	    for (int i = 0; i < num; i++) {
		path[since] = node.$876(path[since]);
		level = (byte)(since + 1);
		readTree(f);
	    }
	} else if ((node.$1263 & 0x10) == 16) {
	    if ((node.$1264 & 0x20) == 0)
		f.skipBytes(node.$868());
	    addEntry(level);
	} else if ((node.$1264 & 0x40) != 0) {
	    path[level] = -1;
	    for (int i = 0; i < node.$862(); i++) {
		path[level] = node.$876(path[level]);
		addEntry((byte)(level + 1));
	    }
	} else
	    addEntry(level);
    }


    private void addEntry(byte len)
    {
	final byte p[] = new byte[MAX_DEPTH];
	final $245 key = new $245();
	final int pos = entrySize(len);

	// Each path step is truncated to a byte, so positions above 127 wrap negative.
	for (int i = 0; i < len; i++)
	    p[i] = (byte)path[i];

	key.$887(p, len);

	final $74 node = new $74(key, pos);
	entries.$182(node);
	count++;
    }


    private int entrySize(byte level)
    {
	int len = 0;
	short path = -1;
	final $240 node = nodes[level];

	// The size is 0 unless bit 2 of $1263 is set; otherwise it is $1268, or the sum of $1269 over
	// children when bit 0x10 is set.
	if ((node.$1263 & 2) != 0) {
	    if ((node.$1264 & 96) == 32)
		len = node.$1268;
	    else if ((node.$1263 & 16) != 0) {
		for (int i = 0; i < node.$862(); i++) {
		    path = node.$876(path);
		    len += node.$1269[path];
		}
	    } else
		len = node.$1268;
	}

	return(len);
    }


    /**
     * Sorts the p..q sublist in ascending order of $246. Each pass moves one pointer toward the
     * other, swaps when the pair is out of order, and flips direction, so j ends in its final
     * place before both sides recurse.
     */
    private void sortEntries($74 p, $74 q)
    {
	$74 i = p;
	$74 j = q;
	while (i != j) {
	    while (i.$246 <= j.$246) {
		if (flip == 0)
		    i = i.$248;
		else
		    j = j.$247;

		if (i.$246 == j.$246)
		    break;
	    }

	    flip = ~flip;
	    swapEntries(i, j);
	}

	if (j != p)
	    sortEntries(p, j.$247);

	if (j != q)
	    sortEntries(j.$248, q);
    }


    /**
     * Swaps values and copies of keys, not nodes, so the list links and the bounds held by
     * sortEntries stay valid.
     */
    private void swapEntries($74 p, $74 q)
    {
	final int t = p.$246;
	final $245 key = new $245(p.$245);
	p.$246 = q.$246;
	p.$245 = new $245(q.$245);
	q.$246 = t;
	q.$245 = new $245(key);
    }
}
