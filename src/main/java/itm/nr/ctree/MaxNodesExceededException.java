/*
 * Checked exception whose default message is its own class name.
 */
package itm.nr.ctree;

public class MaxNodesExceededException extends Exception
{
	public MaxNodesExceededException( )
	{ super( "MaxNodesExceededException" ); }

	public MaxNodesExceededException( String message )
	{ super( message ); }
}
