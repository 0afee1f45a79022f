package itm.nr.search;

/**
 * A leaf of the query tree IndexSearch builds: kind 1, the term to look up as its value.
 */
public class TermNode extends QueryNode {
    public TermNode (String term) {
	value = term;
	kind = 1;
    }
}
