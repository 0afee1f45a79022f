package itm.nr.search;

/**
 * An inner node of the query tree IndexSearch builds: kind 2, the operator character (&, |, !,
 * ^ or ~) as an Integer value, the two operands as left and right.
 */
public class OperatorNode extends QueryNode {
    public OperatorNode () {
	kind = 2;
    }

    public OperatorNode (int op) {
	this();
	setOperator((char)op);
    }

    public void setOperator (char op) {
	value = new Integer(op);
    }
}
