package itm.nr.admin;

import itm.nr.util.ConfigProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the list_properties command that can be used to send the
 * configuration properties of an index to a client, one "key value" pair
 * per line. In case of errors the client is notified in the
 * standard status format as 
 * {@link itm.nr.admin.CommandDispatcher#writeStatus described in the 
 * command dispatcher}.
 */
class ListPropertiesCommand 
	extends ConfigCommandBase implements RequestHandler
{
	/**
	* Standard constructor
	*/

	public ListPropertiesCommand(PrintStream m) 
	{
		super(m, 0);
	}
	
	public void execute(CommandRequest r)
	{
		// getting the request, args and declaring the args
		this.request = r;
		Vector rqArgs = this.request.getArgs();

		String indexName;
	
		try
		{
			indexName = (String) rqArgs.elementAt(0);
		}
		
		catch(ArrayIndexOutOfBoundsException e)
		{
			this.writeStatus("1 Syntax Error");
			this.end();
			return;
		}
		
		// OK is written before the load, so a load failure still yields OK, just with no lines.
		this.writeStatus("0 OK");
		
		try
		{
			ConfigProperties prop = loadConfig(indexName);
			
			// The key order follows the property table, not the order in the file.
			Enumeration propKeys = ((Properties) prop).propertyNames();
			
			while (propKeys.hasMoreElements())
			{
				String cmdLine = (String) propKeys.nextElement();
				String nextCmdLine = prop.getProperty(cmdLine);
				// Key and value are separated by one space. Values are sent unquoted, even if they
				// contain spaces.
				this.writeLine(cmdLine + " " + nextCmdLine);
			}
		}
		
		catch (IOException ioe)
		{
			// do nothing
		}
		
		this.end();
	}
}
