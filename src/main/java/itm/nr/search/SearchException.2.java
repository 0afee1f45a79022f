/*
 * Search exception carrying an optional message, with severity set to 1 by both constructors.
 */
package itm.nr.search;

public class SearchException extends BaseException
{	public SearchException()
	{   message = null; severity = 1; }
	public SearchException( String content )
	{   message = content; severity = 1; }
};
