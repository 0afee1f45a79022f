/*
 * Checked exception carrying either the caller's message or, by default, the simple class name.
 */
package itm.nr.ctree;

public class NodeChoiceLettersLimitExceededException extends Exception
{
	public NodeChoiceLettersLimitExceededException( )
	{ super( "NodeChoiceLettersLimitExceededException" ); }

	public NodeChoiceLettersLimitExceededException( String message )
	{ super( message ); }
}
