/*
 * Mutable holder for one term and its two numbers; print writes them to standard output separated
 * by spaces, as in "cat 3 7".
 */
package itm.nr.ctree;

public class TermEntry
{
	public String term  = null;

	public int firstNumber	= 0,
			   secondNumber = 0;

	public void print( )
	{
		System.out.println( new StringBuffer( ).append( term ).append( ' ' ).append( firstNumber ).append( ' ' ).append( secondNumber ).toString( ) );
	}

	public String getTerm( ) { return term; }

	public int getFirstNumber( ) { return firstNumber; }

	public int getSecondNumber( ) { return secondNumber; }
}
