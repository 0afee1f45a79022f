/*
 * Holds one mutable record with a label, two flags, five counters and a kind, linked through next.
 */
package itm.nr.ctree;

public class CtNode {

	public String label = "";

	public boolean flagA = false;
	public boolean flagB = false;

	public int countA = 0;
	public int countB = 0;
	public int countC = 0;
	public int countD = 0;
	public int countE = 0;

	public CtNode next = null;

	public short kind = 0;
}
