package itm.nr.serve;

import itm.nr.catalog.Catalog;
import itm.nr.util.Config;
import itm.nr.util.Constants;
import itm.nr.util.Log;
import itm.nr.util.Startup;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Central deployment of the search service.
 */
public class NetworkServer extends NRServer
{
	/**
	 * Called from the constructor, so an override runs before the subclass's own constructor body
	 * and field initialisers.
	 */
	public void displayEdition()
	{
		Log.toScreen("Network edition");
	}

	/**
	 * Empty hook, called after the three HTTP servers are created and before the port check, so a
	 * subclass override runs before the subclass's fields are initialised.
	 */
	public void initialize()
	{
	}

	public NetworkServer()
	{
		// print out the header so user can see
		// which version of nr they
		// have running.
		Log.toScreen("SearchKey  Copyright 1998 Sample Software Ltd.");
		displayEdition();
		Log.log(logSource(), "", 0);
		Log.log(logSource(), "", 0);
		Log.log(logSource(), "***************************************",
			0);
		Log.log(logSource(), "Starting up", 0);

		// start the daemon
		try
		{
			// Any exception here is only printed and startup continues.
			new itm.nr.httpd.Daemon();
			Thread.sleep(10);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// set up the HTML temp server
		try
		{
			// An IOException from this server ends the process with status 1.
			new itm.nr.httpd.HttpServer(Constants.HTTP_ROOT,
				Config.getTempHTMLDirectory(),
				Config.getTempHTMLPort(), this);
			Thread.sleep(10);
		}
		catch ( IOException be )
		{
			String errorDescription = "unable to get TempHTMLDirectory";
			Log.log( logSource(), be, errorDescription );
			Log.toScreen( be + " " + errorDescription );
			System.out.println(logSource() + " --> " + be);
			System.exit(1);
		}
		catch ( InterruptedException ie )       {
			String errorDescription = "unable to sleep";
			Log.log( logSource(), ie, errorDescription );
			Log.toScreen( ie + " " + errorDescription );
			System.exit(1);
		}

		// set up the document server
		new itm.nr.httpd.HttpServer( Constants.HTTP_ROOT,
			Config.getDocumentDirectory(),
			Config.getDocumentPort(), this);

		// set up the cgi server
		new itm.nr.httpd.HttpServer( Constants.HTTP_ROOT,
			Config.getCgiDirectory(),
			Config.getCgiPort(), this );

		// Note: this should be overwritten by derivatives class
		// to do local initialisation for that derivative.
		initialize();

		// determine administration and catalog ports
		int adminPort = Config.getAdminPort();
		// The ports are only compared for equality here, after the HTTP servers have already
		// started.
		int searchPort = Config.getSearchPort();

		// admin port cannot be the same as search port
		if ( adminPort == searchPort )
		{
			//
			// Log the fact
			//
			String message = "Admin port: " + adminPort;
			Log.toScreen(message);
			Log.log(logSource(), message, 1);

			message = "Search port: " + searchPort;
			Log.toScreen(message);
			Log.log(logSource(), message, 1);

			message = "Admin port cannot be the same as search port";
			Log.toScreen(message);
			Log.log(logSource(), message, 1);
			System.exit(1);
		}

		// A missing or unreadable schedule file is logged and the scheduler is still started.
		try
		{
			// load schedule file
			String fn = "etc" + '/' + "Schedule.lst";
			itm.nr.admin.ScheduleFile.load(fn);
		}
		catch (IOException i)
		{
			Log.log(logSource(), i, "Unable to load scheduled tasks");
		}

		// If the local host name cannot be resolved, this is only logged and startup continues
		// without a scheduler.
		try
		{
			// start the scheduler
			new itm.nr.admin.Scheduler(
				java.net.InetAddress.getLocalHost().getHostName(), adminPort, Constants.SCHEDULE_DIR);
		}
		catch (UnknownHostException e)
		{
			Log.log(logSource(), e, "Scheduler will not work");
		}

		// run startup
		Startup.run();

		// open catalog
		Catalog.open();

		// start administration
		startAdministration(adminPort);

		// start the search service
		try
		{
			// SocketException is a subclass of IOException, so its catch must come first to give
			// the "port may be in use" message.
			new itm.nr.search.SearchService(searchPort);

			String message = "Search Service using port: " + searchPort;
			Log.toScreen(message);
		} catch (SocketException e1)
		{
			String message = "Unable to create search service - port "
				+ searchPort + " may be in use";
			Log.toScreen(message);
			Log.log(logSource(), e1, "Unable to create search service");
			System.exit(1);
		} catch (IOException e)
		{
			String message = "Unable to create search service";
			Log.toScreen(message);
			Log.log(logSource(), e, message);
			System.exit(1);
		}
	}

	/**
	 * Exits with status 1 if the admin service cannot be created; the SocketException catch must
	 * stay ahead of IOException.
	 */
	public void startAdministration(int adminPort)
	{
		try
		{
			new itm.nr.admin.AdminService(adminPort);

			String message = "Admin Service using port: " + adminPort;
			Log.toScreen(message);
		} catch (SocketException e1)
		{
			String message = "Unable to create admin service - port "
				+ adminPort + " may be in use";
			Log.toScreen(message);
			Log.log(logSource(), e1, "Unable to create admin service");
			System.exit(1);
		} catch (IOException e)
		{
			String message = "Unable to create admin service";
			Log.toScreen(message);
			Log.log(logSource(), e, message);
			System.exit(1);
		}
	}

	/**
	* Return a short string that identifies the source of log statements.
	*/
	public static String logSource()
	{
		return "NetworkServer";
	}
}
