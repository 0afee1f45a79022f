/*
 * Node of a query expression tree: a value, optional left and right children, and a kind code
 * (leaf, binary, unary or group), plus the operator characters and their separator groupings.
 */
package itm.nr.search;

public class QueryNode {
    public Object    value;
    public QueryNode left = null;
    public QueryNode right = null;
    /**
     * Defaults to 0, which equals KIND_LEAF.
     */
    public int       kind = 0;

    public static final String OPERATOR_CHARS = "&|!^~";
    public static final String SEPARATOR_CHARS = "|^";
    public static final String TERM_SEPARATOR_CHARS = "&!";
        
    public static final char AND = '&';
    public static final char OR = '|';
    public static final char NOT = '!';
    public static final char XOR = '^';
    public static final char TILDE = '~';
    public static final char SPACE = ' ';

    public static final int KIND_LEAF = 0;
    public static final int KIND_BINARY = 1;
    public static final int KIND_UNARY = 2;
    public static final int KIND_GROUP = 3;

    public int getKind () {
	return kind;
    }
}
