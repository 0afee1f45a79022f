/*
 * Answers search, count and list requests against the index loaded from one directory. search
 * turns an expression into a tree of operator and term nodes and reduces it bottom-up into
 * temporary result files with DiffSearch. It then reads the final file as nested records into the
 * entries list, sorts them by size unless told not to, and pages through them into SearchResults.
 * Every index lookup reuses the single lookup Query. The readTree walk shares level, path and
 * nodes with addEntry and entrySize.
 */
package itm.nr.search;

import itm.nr.ctree.AbstractAccessTree;
import itm.nr.ctree.CtreeFactory;
import itm.nr.ctree.Query;
import itm.nr.ctree.TreeEntry;
import itm.nr.invert.BitRecord;
import itm.nr.invert.InvertConstants;
import itm.nr.invert.MasterVector;
import itm.nr.invert.RangeVector;
import itm.nr.parse.ParsedDocument;
import itm.nr.util.Config;
import itm.nr.util.DocPath;
import itm.nr.util.Log;
import itm.nr.util.PathException;
import itm.nr.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps per-query state (root, entries, count, level, path), so one instance serves one query at a
 * time; close clears that state between queries.
 */
public class IndexSearch implements SearchSymbols, InvertConstants
{
    private int id;
    private AbstractAccessTree index;

    /**
     * Static, so every instance shares the latest wildcard matches and the current match.
     */
    private static Vector hits;
    private static TreeEntry hit;

    /**
     * Set by expandWildcard: true when more than one index entry matched, which tells parseTerms
     * to parse the expansion as an OR expression instead of using it as one term.
     */
    private boolean multiple;
    private int maxResults;
    private int startIndex;
    private boolean backwards;
    private int count;

    private Query lookup;
    private String indexName;
    private MasterVector reader;

    private QueryNode root;

    /**
     * Walk state for readTree: level is the current depth, path[d] the item chosen at depth d and
     * nodes[d] the record reused at that depth, so result trees may not be deeper than MAX_DEPTH.
     */
    private byte level;
    private short path[];
    private RangeVector nodes[];
    private NodeList entries;
    /**
     * Pass direction for sortEntries, alternating between -1 (move j back) and 0 (move i forward)
     * through bitwise not.
     */
    private int flip = -1;
    private static final int MAX_DEPTH = 20;


    public IndexSearch(int id, String indexDir) throws IOException
    {
	this.id = id;

	path = new short[MAX_DEPTH];
	nodes = new RangeVector[MAX_DEPTH];
	for (int i = 0; i < MAX_DEPTH; i++)
	    nodes[i] = new RangeVector();

	root = null;

	// Found terms are read from this file, at the offset held by their index entry.
	indexName = new StringBuffer(String.valueOf(indexDir)).append(".idx").toString();
	index = CtreeFactory.createCtree(indexDir);
	index.loadTree();
	lookup = new Query();
	lookup.reset();

	reader = new MasterVector(indexDir);
	entries = new NodeList();
	count = 0;
    }


    public int getId() { return(id); }


    protected void close()
    {
	if (root != null) {
	    // After evaluation, root.value names the result file, which is deleted here.
	    if (root.value != null)
		new File((String)root.value).delete();

	    root = null;
	}
	// Resets the shared lookup so no prefix from this query leaks into the next lookup.
	entries.clear();
	lookup.reset();
    }


    /**
     * Returns how many entries were skipped before the first one reported, which is offset - 1
     * unless the result list is shorter.
     */
    protected int search(SearchRequest query, int offset, int limit,
		       SearchResults results)
	throws IOException
    {
	String line = query.getExpression();

	startIndex = offset;
	maxResults = limit;
	backwards = query.isNoSort();
	count = 0;

	int max = Config.getMaxSorted();
	int min = Config.getMaxNotSorted();

        // A limit below 1 or above the cap means "use the cap"; backward searches are capped by
        // getMaxNotSorted, forward ones by getMaxSorted.
        if (backwards) {
            // Example: limit 0 with getMaxNotSorted at 50 gives maxResults 50, and limit 500 with
            // the same cap also gives 50.
            if (maxResults < 1 || maxResults > min)
                maxResults = min;
        } else {
            if (maxResults < 1 || maxResults > max)
                maxResults = max;
	}

        if (startIndex < 1)
            startIndex = 1;

	// Quote characters become spaces, so they never reach the term tokens.
	line = line.replace('"', ' ');

	root = parseQuery(line);
	// A CorruptDataException stops evaluation quietly, and no results are read.
	try {
	    evaluateTree(root);
	} catch (CorruptDataException x) {
	    root.value = null;
	    return(0);
	}

	return(fillResults(results));
    }


    /**
     * The expression must be a single token, whose first and last characters are dropped before
     * lookup. A second token returns without setting a count, and a token shorter than two
     * characters makes substring throw.
     */
    protected void count(SearchRequest query, CountSearch response)
	throws IOException
    {
	String term = query.getExpression();
	StringTokenizer st = new StringTokenizer(term);

        String name = st.nextToken();
        if (st.hasMoreTokens())
            return;

        name = name.substring(1, name.length() - 1);

	TreeEntry tmp = lookup;
        tmp.prefix = name;
        index.search(lookup);

        // On a hit the count is read from the entry's start field.
        if (lookup.found)
            response.setCount(tmp.start);
    }


    /**
     * Uses the same single-token rule as count, then adds every wildcard match to the response,
     * without its first character when the request has fields.
     */
    protected void list(SearchRequest query, ServerSearch response)
	throws IOException
    {
	String term = query.getExpression();
	boolean stripWildMark = query.hasFields();
	StringTokenizer st = new StringTokenizer(term);

        String name = st.nextToken();
        if (st.hasMoreTokens())
            return;

        name = name.substring(1, name.length() - 1);

        TreeEntry result = lookup;
        result.prefix = name;
        hits = index.wildcardSearch(lookup, true);

        if (stripWildMark) {
            for (int i = 0; i < hits.size(); i++) {
                hit = (TreeEntry)hits.elementAt(i);
                response.addTerm(hit.getPrefix().substring(1));
            }
        } else {
            for (int i = 0; i < hits.size(); i++) {
                hit = (TreeEntry)hits.elementAt(i);
                response.addTerm(hit.getPrefix());
            }
        }
    }


    /**
     * Brackets are handled first. Otherwise the last '|' or '^' splits the text, then the last '&'
     * or '!', so operators bind left to right within a level. Each operator is expected to have
     * one space on each side. Example: "a & b | c" splits at '|' (index 6) into left "a & b"
     * (characters 0 to 4) and right "c" (from 8).
     */
    private QueryNode parseQuery(String expr)
    {
        QueryNode q = null;
	int lastLeft = -2;
	int lastRight = -2;

        try {
	    // Check start of sub-expression
            int p1 = expr.indexOf('[');
            if (p1 != -1) {
		// Parse sub-expression
                int p2 = expr.indexOf(']');
		IntegerValue newEntry = new IntegerValue();
		newEntry.setValue('&');
		newEntry.left = parseQuery(expr.substring(p1 + 1, p2));
		newEntry.right = parseQuery(expr.substring(p2 + 2));
		q = newEntry;
		// What stands before the bracket joins it by the operator in front of '['.
		if (p1 > 0) {
		    IntegerValue outer = new IntegerValue();
		    // Example: in "x & [" the '[' is at 4, so the operator is at 2 and the left operand is
		    // substring(0, 1), "x".
		    outer.setValue(expr.charAt(p1 - 2));
		    outer.left = parseQuery(expr.substring(0, p1 - 3));
		    outer.right = newEntry;
		    q = outer;
		}
	    } else {
		// Check whether there is an ORed expression
                int p2 = Utils.lastIndexOfAny(expr, "|^");
		if (p2 != -1) {
		    // Parse ORed expression
		    IntegerValue newEntry = new IntegerValue();
		    newEntry.setValue(expr.charAt(p2));
		    newEntry.left = parseQuery(expr.substring(0, p2 - 1));
		    newEntry.right = parseQuery(expr.substring(p2 + 2));
		    q = newEntry;
		} else {
		    // Check wether there is an expression ANDed or
		    // butNOTed
		    int p3 = Utils.lastIndexOfAny(expr, "&!");
		    if (p3 != -1) {
			// Yes, then parse this expression
			IntegerValue newEntry = new IntegerValue();
			newEntry.setValue(expr.charAt(p3));
			newEntry.left
			    = parseQuery(expr.substring(0, p3 - 1));
			newEntry.right
			    = parseQuery(expr.substring(p3 + 2));
			q = newEntry;
		    } else
			// It is just a Term
			q = parseTerms(trim(expr));
		}
	    }
        } catch (StringIndexOutOfBoundsException sobe) {
            throw sobe;
        }

        return(q);
    }


    /**
     * Strips only space characters, and returns "" when the text is all spaces.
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
     * Drops the trailing '*' and joins all matching prefixes with " | ", so that parseQuery can
     * build an OR chain. Example: "ab*" matching abc and abd yields "abc | abd". With no match, or
     * when the search throws IOException, the bare prefix "ab" comes back and is later looked up
     * as a plain term.
     */
    private String expandWildcard(String expr)
    {
        String name = expr.substring(0, expr.length() - 1);
        TreeEntry tmp = lookup;
        tmp.prefix = name;

        try {
            hits = index.wildcardSearch(lookup, true);
        } catch (IOException ioe) {
            hits = new Vector();
        }

	if (hits.size() > 1)
	    multiple = true;
	else
	    multiple = false;

        if (hits.size() == 0)
            return name;

        hit = (TreeEntry)hits.elementAt(0);
        StringBuffer sb = new StringBuffer(hit.getPrefix());

        for (int i = 1; i < hits.size(); i++) {
            hit = (TreeEntry)hits.elementAt(i);
            sb.append(" | ").append(hit.getPrefix());
        }

        return sb.toString();
    }


    private QueryNode parseTerms(String expr)
    {
        // Terms are ANDed unless the expression is marked with '~'
        int op = '&';
        String e;

        // A '~' anywhere switches the operator, and the first two characters (the marker and its
        // space) are removed. Example: "~ a b" becomes e = "a b" with op '~'.
        if (expr.indexOf('~') != -1) {
	    op = '~';
            e = expr.substring(2);
	} else
            e = expr;

        StringTokenizer st = new StringTokenizer(e);
        String term = st.nextToken();

        QueryNode treeBranch;

        if (endsWithStar(term)) {
            String expansion = expandWildcard(term);
	    if (multiple)
		treeBranch = parseQuery(expansion);
	    else
		treeBranch = new TermNode(expansion);
	} else
	    treeBranch = new TermNode(term);

        // Further tokens build a left-nested chain: "a b c" becomes ((a & b) & c).
        while (st.hasMoreTokens()) {
            term = st.nextToken();
            QueryNode newBranch = new IntegerValue(op);
	    newBranch.left = treeBranch;
	    treeBranch = newBranch;

            if (endsWithStar(term)) {
                String expansion = expandWildcard(term);
		if (multiple)
		    treeBranch.right = parseQuery(expansion);
		else
		    treeBranch.right = new TermNode(expansion);
	    } else
		treeBranch.right = new TermNode(term);
        }

        return(treeBranch);
    }


    /**
     * Node kinds: 1 is an unevaluated term, 2 an operator node, 3 a node whose value names its
     * result file. A fresh temporary name is taken on every call.
     */
    private void evaluate(QueryNode term)
	throws IOException, CorruptDataException
    {
        String unused = "";
        boolean negation = false;
        DiffSearch vde = null;

        String outputFile = Utils.tempFileName();

        switch (term.getKind()) {
        case 1: {
            // Leaf node: look up the term in the index
            String name = indexName;
            TreeEntry look = lookup;
            look.prefix = (String)term.value;
            index.search(lookup);

            DiffSearch db;
            int c;

            // A missing term still gets a result file name, from an empty DiffSearch, so its parent can
            // treat it like any evaluated node.
            if (lookup.found) {
                c = look.end;
                db = new DiffSearch(name, c, outputFile);
                db.copyHeader();
                term.value = outputFile;
                term.kind = 3;
            } else {
                db = new DiffSearch();
                term.value = db.createEmptyTempFile();
                term.kind = 3;
            }

            db.close();
            return;
        }

        case 2: {
            // Internal node: combine both operands
            String name1;
            int c1;

            // A kind-1 child is resolved here to the index file and its entry's end offset. An
            // evaluated child gives its result file at offset 0, and a missing term gives a null
            // name at offset 0.
            if (term.left.getKind() == 1) {
                name1 = indexName;
                TreeEntry look1 = lookup;
                look1.prefix = (String)term.left.value;
                index.search(lookup);

                if (lookup.found) {
                    c1 = look1.end;
                } else {
                    name1 = null;
                    c1 = 0;
                }
            } else {
                name1 = (String)term.left.value;
                c1 = 0;
            }

            String name2;
            int c2;

            if (term.right.getKind() == 1) {
                name2 = indexName;
                TreeEntry look2 = lookup;
                look2.prefix = (String)term.right.value;
                index.search(lookup);

                if (lookup.found) {
                    c2 = look2.end;
                } else {
                    name2 = null;
                    c2 = 0;
                }
            } else {
                name2 = (String)term.right.value;
                c2 = 0;
            }

            try {
                vde = new DiffSearch(name1, c1, name2, c2, outputFile);

                // Internal nodes hold their operator character as an Integer in value. An unknown
                // operator runs no combine step and leaves negation false.
                switch (((Integer)term.value).intValue()) {
                case '!':
                    negation = vde.mergeXor();
                    break;
                case '&':
                    negation = vde.mergeWithDepth(1);
                    break;
                case '^':
                    negation = vde.mergeDiff();
                    break;
                case '|':
                    negation = vde.mergeOr();
                    break;
                case '~':
                    negation = vde.mergeAnd();
                    break;
                default:
                    break;
                }

                String s;

                // A merge that returns false yields an empty result file, so the parent still has
                // a file name to read.
                if (negation)
                    s = vde.writeChunks();
                else
                    s = vde.createEmptyTempFile();

                // The intermediate output is closed and deleted, and the node then holds only its
                // result name in value.
                vde.out.close();
                new File(outputFile).delete();

                term.left = null;
                term.right = null;
                term.value = s;
                term.kind = 3;
            } finally {
                if (vde != null)
                    vde.close();
            }

            return;
        }

        default:
            return;
        }
    }


    private void evaluateTree(QueryNode term)
	throws IOException, CorruptDataException
    {
        // Post-order: internal children are reduced first so their value names a result file; right
        // is assumed non-null whenever left is.
        if (term.left == null) {
            evaluate(term);
            return;
        }

        // Kind-1 children are not recursed into, because evaluate looks them up directly.
        if (term.left.getKind() == 2)
            evaluateTree(term.left);

        if (term.right.getKind() == 2)
            evaluateTree(term.right);

        evaluate(term);
    }


    /**
     * Entries are walked from the last one backward, so sorted results come out largest size
     * first. Example: startIndex 11 and maxResults 10 skip ten entries and then read up to the
     * next ten.
     */
    private int fillResults(SearchResults results)
	throws IOException, FileNotFoundException
    {
	final String fn = (String)root.value;
	final RandomAccessFile f = openTempFile(fn);

	try {
	    readTree(f);
	} finally {
	    f.close();
	}

        // Forward results are sorted by size ascending; backward results keep file order.
        if (!backwards) {
            flip = -1;
            sortEntries(entries.first(), entries.last());
        }

	BufferNode node = entries.toLast();
        int i = 0;
        while (node != null && i < (startIndex - 1)) {
            node = entries.previous();
            i++;
        }

	int nStartIndex = i;
        int n = 0;

	while (node != null && n < maxResults) {
            ParsedDocument item = new ParsedDocument();
            boolean found = true;

            try {
                // An entry that cannot be read is not added but still counts toward maxResults.
                // PathException is logged, while IOException is dropped silently.
                found = reader.readEntry(node.data, item);
            } catch (IOException ioe) {
                found = false;
            } catch (PathException bte) {
                Log.log(toString(), bte, "");
                found = false;
            }

            if (found)
                results.addEntry(node.size, item.url, item.size,
				 item.getContent(), item.page);

            node = entries.previous();
            n++;
        }

        // The reported hit total is capped at maxResults, not at the number of entries actually
        // added.
        if (count <= maxResults)
            results.addHits(startIndex, count);
        else
            results.addHits(startIndex, maxResults);

	return(nStartIndex);
    }


    private RandomAccessFile openTempFile(String fn)
	throws FileNotFoundException, IOException
    {
	// Mode "rw" creates the file if it is missing. Resetting level and path starts readTree at the
	// root.
	final RandomAccessFile f = new RandomAccessFile(fn, "rw");
	level = 0;

	for (int i = 0; i < MAX_DEPTH; i++)
	    path[i] = 0;

	return(f);
    }


    /**
     * Reads records in order, depth first, reusing nodes[level] at each depth. Because of that,
     * addEntry has to take the size while the record is still current. The four cases are: an
     * inner node whose children are read recursively, a leaf flagged by 0x10 whose value bytes are
     * skipped when header bit 0x20 is clear, a header-0x40 node that adds one entry per item one
     * level down without reading further records, and a plain single entry.
     */
    private void readTree(RandomAccessFile f) throws IOException
    {
	final BitRecord node = nodes[level];
	node.read(f);

	if ((node.header & 0x60) == 0 && (node.flags & 0x10) == 0) {
	    // Descend into every child of this node
	    short num = node.getCount();
	    byte since = level;
	    path[since] = -1;

	    for (int i = 0; i < num; i++) {
		// Each child's item is found by nextItem from the previous one, starting at -1, and level
		// is set again before every recursive call because the call leaves it deeper.
		path[since] = node.nextItem(path[since]);
		level = (byte)(since + 1);
		readTree(f);
	    }
	} else if ((node.flags & 0x10) == 16) {
	    if ((node.header & 0x20) == 0)
		f.skipBytes(node.getValue());
	    addEntry(level);
	} else if ((node.header & 0x40) != 0) {
	    path[level] = -1;
	    for (int i = 0; i < node.getCount(); i++) {
		path[level] = node.nextItem(path[level]);
		addEntry((byte)(level + 1));
	    }
	} else
	    addEntry(level);
    }


    /**
     * Builds the key from the first len path items, narrowed to bytes. The size comes from the
     * record at the current level field, not at len, so for header-0x40 items it is the parent's
     * size.
     */
    private void addEntry(byte len)
    {
	final byte p[] = new byte[MAX_DEPTH];
	final DocPath key = new DocPath();
	final int pos = entrySize(level);

	for (int i = 0; i < len; i++)
	    p[i] = (byte)path[i];

	key.setPath(p, len);

	final BufferNode node = new BufferNode(key, pos);
	entries.add(node);
	count++;
    }


    private int entrySize(byte level)
    {
	int len = 0;
	short path = -1;
	final BitRecord node = nodes[level];

	// The size is 0 unless bit 2 of flags is set; otherwise it is sum, or the sum of lengths over
	// children when bit 0x10 is set.
	if ((node.flags & 2) != 0) {
	    // Header bits 0x60 equal to exactly 0x20 take sum even when flag 0x10 is set. Example:
	    // flags 0x12 with header 0x20 gives sum, and flags 0x12 with header 0 gives the sum of the
	    // children's lengths.
	    if ((node.header & 96) == 32)
		len = node.sum;
	    else if ((node.flags & 16) != 0) {
		for (int i = 0; i < node.getCount(); i++) {
		    path = node.nextItem(path);
		    len += node.lengths[path];
		}
	    } else
		len = node.sum;
	}

	return(len);
    }


    /**
     * Sorts the p..q sublist in ascending order of size. Each pass moves one pointer toward the
     * other, swaps when the pair is out of order, and flips direction, so j ends in its final
     * place before both sides recurse.
     */
    private void sortEntries(BufferNode p, BufferNode q)
    {
	BufferNode i = p;
	BufferNode j = q;
	while (i != j) {
	    while (i.size <= j.size) {
		// fillResults sets flip to -1 first, so the first pass moves j backward.
		if (flip == 0)
		    i = i.next;
		else
		    j = j.prev;

		// Meeting pointers always have equal sizes, so this break also ends the scan when i
		// reaches j.
		if (i.size == j.size)
		    break;
	    }

	    flip = ~flip;
	    swapEntries(i, j);
	}

	if (j != p)
	    sortEntries(p, j.prev);

	if (j != q)
	    sortEntries(j.next, q);
    }


    /**
     * Exchanges only size and data, leaving the links untouched, so the list order and the node
     * pointers held by sortEntries stay valid.
     */
    private void swapEntries(BufferNode p, BufferNode q)
    {
	final int t = p.size;
	final DocPath key = new DocPath(p.data);
	p.size = q.size;
	p.data = new DocPath(q.data);
	q.size = t;
	q.data = new DocPath(key);
    }
}
