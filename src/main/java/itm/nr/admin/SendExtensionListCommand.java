/*
 * Looks up an index's directory by name and sends its Ext.lst file to the client after an OK
 * status; a missing argument or an unknown index gets an error status instead.
 */
package itm.nr.admin;

import itm.nr.catalog.IndexDirectories;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Sends the extension list file of an NRindex to the client.
 */
class SendExtensionListCommand 
	extends ConfigCommandBase implements RequestHandler
{
	public SendExtensionListCommand(PrintStream m) 
	{
		super(m, 0);
	}

	public void execute(CommandRequest r)
	{
		this.request = r;
		Vector rqArgs = this.request.getArgs();
		String indexName;
		try
		{
			indexName = (String) rqArgs.elementAt(0);
		}
		catch(ArrayIndexOutOfBoundsException aoob)
		{
			this.writeStatus("1 Syntax Error");
			this.end();
			return;
		}
		
		// A null directory means the name matches no index.
		String indexDir = IndexDirectories.getDirectory(indexName);
		if (indexDir == null)
		{
			this.writeStatus("12 No such NRindex");
			this.end();
			return;
		}
		// The status is written before the file, so a read failure during sendFile only ends the
		// reply early.
		this.writeStatus("0 OK");							
		try
		{
			sendFile(indexDir + '/' +  "Ext.lst");								
		}
		catch(IOException ioe)
		{
			//do nothing
		}
		this.end();
	}
}
