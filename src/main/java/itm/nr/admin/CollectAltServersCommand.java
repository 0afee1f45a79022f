package itm.nr.admin;

import itm.nr.catalog.AltServer;
import itm.nr.catalog.AltServerCatalog;
import itm.nr.catalog.AltServerCollector;
import itm.nr.util.Log;
import itm.nr.util.Config;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the collect_alt_servers command that asks every alternate server
 * marked as collector for its server list and returns the servers found that
 * are neither in the local list nor this server itself. In case of
 * errors the client is notified in the standard status format as
 * {@link itm.nr.admin.CommandDispatcher#sendStatus described in the command dispatcher}.  
 */

class CollectAltServersCommand extends RecordCommands
     implements Command
{
	public CollectAltServersCommand(PrintStream m)
	{
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{
		this.request = r;
		// no need for args

		this.sendStatus("0 OK");

		// OK has already been sent, so a request made during collection gets OK with no server
		// lines.
		synchronized (RecordCommands.class)
		{
			if (RecordCommands.isGetAllActive() == true)
			{
				Log.log(this.toString(), "Still collecting", 2);
				this.sendEnd();
				return;
			}
			RecordCommands.setGetAllActive(true);
		}
		
		//get AltServers list
		Vector altSrvVect;
		
		try
		{
			altSrvVect = AltServerCatalog.readAltServers();
		}
		catch(Exception e)
		{
			// The collecting flag is cleared before this return, so the flag is not left on.
			this.sendEnd();
			RecordCommands.setGetAllActive(false);
			return;
		}
		
		// sanity check
		if (altSrvVect.size() == 0)
		{
			this.sendEnd();
			RecordCommands.setGetAllActive(false);
			return;
		}
		
		// The flag was set together with the check above, and it is cleared after the output
		// is ended.

		// start threads to collect the information
		Vector collectors = new Vector();

		for (int i = 0; i < altSrvVect.size(); ++i)
		{
			AltServer as = (AltServer) altSrvVect.elementAt(i);
			
			// Only servers marked as collectors are asked. One whose thread cannot be created is
			// logged and skipped.
			if (as.enabled == true)
			{
				try
				{
					// Each collector is sent GET_ALL on behalf of the original sender.
					String getAllRequest = NrcpRequest.getVersion() + " " + this.request.getSender()
					        + " " + "GET_ALL";
					
					Log.log(this.toString(), "Sending :" + getAllRequest + " to " + as.toString(), 2);
					collectors.addElement(new AltServerCollector(this.request.getSender(), as, getAllRequest));
				}
				catch (IOException ioe)
				{
					// collector could not be started
					Log.log(this.toString(), ioe, "Unable to collect");
				}
			}

		}

		Log.log(this.toString(), "Waiting for collectors (" + collectors.size()+ ") to " +
		        "finish", 2); 

		// wait for all collectors to finish
		boolean finished;
		do
		{
			try
			{
				// The collectors are polled every 500 ms with no time limit, so this waits while
				// any of them is alive.
				Thread.sleep(500);
			}
			catch (InterruptedException ie)
			{
				// wait interrupted, just ignore
			}
			finished = true;
			for (int i = 0; i < collectors.size(); i++)
			{
				if (((AltServerCollector) collectors.elementAt(i)).isAlive())
				{
					finished = false;
					break;
				}
			}
			
		} while (finished == false);

		// collecting done, get all..

		Log.log(this.toString(), "Alt server collectors finished", 2); 

		Hashtable allInfo = new Hashtable();

		for (int i = 0; i < collectors.size(); i++)
		{
			Hashtable retr = ((AltServerCollector) collectors.elementAt(i)).getResults();

			if (retr != null)
			{
				for (Enumeration e = retr.elements(); e.hasMoreElements();)
				{
					AltServer s = (AltServer) e.nextElement();
					// key by resolved address and port to drop duplicates
					String key = this.resolveHost(s.host) + ":" + s.port;
					// A later server with the same key replaces an earlier one.
					allInfo.put(key, s);
				}
			}
		}

		/*
		 * now remove all servers that are already in the local list
		 */

		for (int i = 0; i < altSrvVect.size(); i++)
		{
			AltServer sli = (AltServer) altSrvVect.elementAt(i);
			// Local entries are keyed the same way, so a host name and its address match.
			String key = this.resolveHost(sli.host) + ":" + sli.port;
			AltServer descarded = (AltServer) allInfo.remove(key);
			
			if (descarded != null)
			{
				Log.log(this.toString(), "Removed " + key
				        + " from derived list", 2);
			}
		}

		/*
		 * now remove information about our own server
		 */
	
		try
		{
			// Only the address from getLocalHost is removed, together with the configured port.
			String key = InetAddress.getLocalHost().getHostAddress() + ":"
			        + Config.getSearchPort();
			
			AltServer discarded = (AltServer) allInfo.remove(key);
			
			if (discarded != null)
			{
				Log.log(this.toString(), "Removed my IP address " + key
				        + " from derived list", 2); 
			}
		}
		catch (UnknownHostException e)
		{
			// don't care
		}
		
		/*
		 * return all remaining derived servers
		 */
		 
		for (Enumeration e = allInfo.elements(); e.hasMoreElements();)
		{
			AltServer s = (AltServer) e.nextElement();
			
			this.sendLine(s.toString());
		}

		this.sendEnd();
		
		// The flag is cleared only after the reply has been ended.
		RecordCommands.setGetAllActive(false);
	}

	private String resolveHost(String host)
	{
		InetAddress addr;
		try
		{
			addr = InetAddress.getByName(host);
		}
		catch (UnknownHostException e)
		{
			// An unresolvable host is kept as written and matches only the identical spelling.
			return host;
		}
		return addr.getHostAddress();
	}
}
