package itm.nr.search;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;

/*
	A version of SearchController that logs through Log and sends its
	results to the local address.
*/
public class CallSearchController extends SearchController
{
	/**
	 * Shared by all instances. The constructor increments it and nothing in this class decrements
	 * it.
	 */
	private static int instances;		// number of instances created

	public CallSearchController( SearchConfig config, PrintStream result )
	{	super( config, result );
		++instances;
	}

	public void logMessage( String message, int severity )
	{	Log.log( "CallSearchController", message, severity ); }
	public void logError( Exception e, String message )
	{	Log.log( "CallSearchController", e, message ); }

	/**
	 * Results always go to Network.localAddress(), whatever host the search ran on.
	 */
	public void sendResult( SearchResult result, boolean wholeFile )
		 throws IOException
	{	ResultSender.send( result, Network.localAddress(), wholeFile ); }

	public int getInstanceCount()
	{	return instances; }

	/**
	 * A fixed name, matching the local address used by sendResult.
	 */
	public String getHostName()
	{	return "LOCALHOST"; }
}
