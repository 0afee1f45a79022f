/*
 * Plain mutable node record holding a label, flags, counters, a sibling link and a choice marker
 * that defaults to NO_CHOICE.
 */
package itm.nr.ctree;

public class CTreeNode
{
	public String label = "";

	public boolean terminal = false,
				   marked	= false;

	public int depth		= 0,
			   start	= 0,
			   end	= 0,
			   childCount = 0,
			   leafCount  = 0;

	public CTreeNode sibling = null;

	public short choice	= CTreeConstants.NO_CHOICE;
}
