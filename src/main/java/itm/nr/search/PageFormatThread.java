package itm.nr.search;

import itm.nr.util.Priorities;
import itm.nr.util.Log;

/******************************************************************
*
*	CLASS: PageFormatThread
*
*	Formats the remaining result pages in the background.
*
***********************************************************************/
public class PageFormatThread extends Thread
{
	/**
	 * Writes every page except the first in the background, after the first page has been written
	 * by the caller.
	 */
	private ResultPageWriter pages;


	public PageFormatThread( ResultPageWriter pages )
	{
		this.pages = pages;
		setPriority( Priorities.PRIORITY_2 );
		// The thread starts itself, so the writer must be fully set up before construction.
		start();
	} // end( constructor )


	public void run()
	{
		try
		{
			// Exceptions are logged here and never reach the thread that started this one.
			pages.formatPages( false );
		} catch( Exception exp ) 
		{ 
			Log.log( getClass().getName(), exp,
				"Unable to format multiple pages" ); 
		}
	} // end( run )


} // end( PageFormatThread class )
