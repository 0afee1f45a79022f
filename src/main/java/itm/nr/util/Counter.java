package itm.nr.util;

/**
 * Mutable int holder. value is public, so code sharing one instance sees the others' changes.
 */
public class Counter 
{	
	public int value;

	public Counter (int start)
	{
		value = start;
	} // constructor

	public Counter () 
	{
		value = 0;
	} // constructor

	public int getValue()
	{ 
		return value;
	} // getValue
	
} // class Counter
