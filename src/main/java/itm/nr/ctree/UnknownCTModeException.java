/*
 * Checked exception; its default message repeats the class name.
 */
package itm.nr.ctree;

public class UnknownCTModeException extends Exception
{
	public UnknownCTModeException( )
	{ super( "UnknownCTModeException" ); }

	public UnknownCTModeException( String message )
	{ super( message ); }
}
