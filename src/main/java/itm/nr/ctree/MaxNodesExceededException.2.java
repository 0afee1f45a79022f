package itm.nr.ctree;

/* Exception thrown when the maximum number of tree nodes is exceeded.
 *
 */
public class MaxNodesExceededException extends Exception {

	public MaxNodesExceededException() {
		// Without a message, the class name serves as the message.
		super("MaxNodesExceededException");
	}

	public MaxNodesExceededException(String msg) {
		super(msg);
	}

}
