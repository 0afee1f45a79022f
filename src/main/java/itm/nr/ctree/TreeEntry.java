/*
 * Holds a label string with two integers; print writes all three, separated by spaces, on one
 * line.
 */
package itm.nr.ctree;

public class TreeEntry
{
    public String prefix = null;
    public int start = 0;
    public int end = 0;

    public void print()
    {
	System.out.println(prefix + " " + start + " " + end);
    }

    public String getPrefix()
    {
	return prefix;
    }

    public int getStart()
    {
	return start;
    }

    public int getEnd()
    {
	return end;
    }
}
