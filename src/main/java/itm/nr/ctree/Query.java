package itm.nr.ctree;

/**
 * The name looked up by AbstractAccessTree.search and wildcardSearch, and what they found:
 * found, the address reached (consumed), and the two values (valueA, valueB in mode 0; start,
 * end in mode 1).
 */
public class Query extends TreeEntry
{
    public boolean found = false, flagged = false;
    public int consumed = 0, valueA = 0, valueB = 0;

    public void reset()
    {
	prefix = null;
	start = end = consumed = valueA = valueB = 0;
	found = flagged = false;
    }
}
