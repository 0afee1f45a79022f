/*
 * Checked exception whose no-argument form uses the class name as its message.
 */
package itm.nr.ctree;

public class UnknownCTHeaderFieldException extends Exception
{
	public UnknownCTHeaderFieldException( )
	{ super( "UnknownCTHeaderFieldException" ); }

	public UnknownCTHeaderFieldException( String message )
	{ super( message ); }
}
