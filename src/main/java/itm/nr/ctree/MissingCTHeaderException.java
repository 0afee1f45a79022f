/*
 * Checked exception; without an argument, its message is the class name.
 */
package itm.nr.ctree;

public class MissingCTHeaderException extends Exception
{
	public MissingCTHeaderException( )
	{ super( "MissingCTHeaderException" ); }

	public MissingCTHeaderException( String message )
	{ super( message ); }
}
