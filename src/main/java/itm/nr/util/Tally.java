package itm.nr.util;

/**
 * Mutable int holder. value is public, so code sharing one instance sees the others' changes.
 */
public class Tally 
{	
	public int value;

	public Tally (int start)
	{
		value = start;
	} // constructor

	public Tally () 
	{
		value = 0;
	} // constructor

	public int getValue()
	{ 
		return value;
	} // getValue
	
} // class Tally
