package itm.nr.serve;

import itm.nr.util.Config;
import itm.nr.util.Log;
import itm.nr.util.ServerHelper;

import java.io.IOException;

/**
 * Starts the server.
 * <p>
 * Falls back to a non-inverting server when no inverter class is available.
 */
abstract public class NRServer
{
    /**
     * Set only after the server constructor returns, and that constructor runs the whole startup,
     * so this is null throughout startup.
     */
    private static NRServer nrServer_ = null;

	/**
	 * Set true when a= or s= overrides a port from the config file.
	 */
	public static boolean reload_ = false;
	/**
	 * Saved before anything else so that check_args can read them through get_args.
	 */
	static String[] args;

	protected String cfgFile_ = null;

	boolean prop_ = false;

	/**
	 * Start everything up.
	 */
	public static void main(String[] args)
	{
		String cfgArg = null;
		boolean propFile_ = false;

		boolean inverterNotAvail = false;

		// save for use by other derived classes
		NRServer.args = args;

		//
		//  First step is to find out if there is an inverter available.
		//  If none is, fall back to a non-inverting server configuration.
		//
		try
		{
			// Only the presence of this class is checked; when it is missing, no config is loaded,
			// no arguments are checked and DesktopServer is built.
			Class.forName("itm.nr.invert.JavaInverter");
		} catch (ClassNotFoundException e)
		{
			inverterNotAvail = true;
		}

		itm.nr.util.Statistics.put("Up since", new java.util.Date().toString());
		itm.nr.util.Statistics.put("Version", itm.nr.admin.AdminService.version());

		// default is not to debug
		Log.setEnabled(2, false);
		// Defaults that check_args may override: +d and +ds change channel 2, +es channel 1, +vs
		// channel 0.
		Log.setDestination(2, 2);
		Log.setEnabled(1, true);
		Log.setDestination(1, 2);
		Log.setDestination(0, 2);

		if ( inverterNotAvail == false )
		{
			//
			// There was an Inverter
			//
			for ( int i = 0; i < args.length; i++ )
			{
				// Later +prop= arguments replace earlier ones; substring(6) drops the prefix, so
				// "+prop=conf/A.cfg" gives "conf/A.cfg".
				if ( args[i].startsWith("+prop=") )
				{
					cfgArg = args[i].substring(6);
					propFile_ = true;
				}
			}

			if ( propFile_ == false )
			{
				// Relative path, resolved against the working directory.
				cfgArg = "etc" + '/' + "Server.cfg";
			}

			// load Config file
			try
			{
				System.out.println("Server.cfg is ... " + cfgArg);
				Config.load( cfgArg );
			}
			catch ( IOException e )
			{
				Log.log( className(), e, cfgArg );
				Log.toScreen( e.toString() );
				System.out.println(cfgArg + " file is corrupted .. .please delete this file and reinstall.");
				System.exit(1);
			}

			// Config must load before check_args, or the file's ports would overwrite a= and s=,
			// and this setting would override +vs.
			Log.setEnabled(0, Config.isLogEvent());
			check_args();

			//
			//	Validate the config
			//
			try
			{
				// Runs after check_args, so ports from the command line are validated too.
				Config.validate();
			}
			catch ( IOException ie )
			{
				ie.printStackTrace();
				System.out.println(cfgArg + " file is corrupted ...please delete this file and reinstall.");
				System.exit(1);
			}
		}

		if ( inverterNotAvail )
		{
            nrServer_ = new DesktopServer();
		}
		else
		{
            nrServer_ = new NetworkServer();
		}
	}

    public static NRServer getNRServer()
    {
        return nrServer_;
    }

	/**
	 * Stop NRServer
	 */
	public static void shutdown()
	{
		//
		//  Going down ... truly give the user time to read the message.
		//
		try
		{
			// Delay before exiting so the user can read the final message.
			Thread.sleep(4000);
		} catch (InterruptedException e)
		{
		}
		Log.log(className(), "Shutdown", 0);
		System.exit(0);
	}

	/**
	* The name of this class.
	*/
	public static String className()
	{
		return "NRServer";
	};

	protected static void usage()
	{
		Log.toScreen("");
		Log.toScreen("usage: java " + className()
			+ " [a=adminPort] [s=searchPort] [+d] [+es] [-w]");
		Log.toScreen("where adminPort is the port # for the administration service");
		Log.toScreen("      searchPort is the port # for the search service");
		Log.toScreen("      +cd enables desktop edition (not used normally)");
		Log.toScreen("      +d enables debug logging to file");
		Log.toScreen("      +ds enables debug logging to file and screen");
		Log.toScreen("      +es enables error logging to screen");
		Log.toScreen("      +vs enables event logging to file and screen");
		Log.toScreen("      +raw keep RAW files");
		Log.toScreen("      +prop=pathToServer.cfg starts NRServer using Server.cfg specified on the path");
	}

	/**
	 * Get the command line arguments.
	 * The following arguments are supported:
	 * <br>  a=nnnn   set the port for the administration service to nnnn
	 * <br>  s=nnnn   set the port for the search service to nnnn
	 * <br>  +cd	  enable desktop configuration
	 * <br>  +d	    enable debugging
	 */
	protected static String[] get_args()
	{
		return args;
	}

	/**
     * Process generic command line arguments
	 */
	protected static void check_args()
	{
		String[] args = get_args();

		// Any argument not matched below, even "+prop" without "=", prints usage and exits with
		// status 1.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].startsWith("a="))
			{
				try
				{
					// substring(2) drops "a=", so "a=8081" gives 8081; only a non-numeric value is
					// rejected here.
					Config.setAdminPort(Integer.parseInt(args[i].substring(2))); // set admin port
				} catch (NumberFormatException e)
				{
					Log.log(className(), e, "admin port");
					Log.toScreen(e + " admin port");
					System.exit(1);
				}
				reload_ = true;
			} else if (args[i].startsWith("s="))
			{
				try
				{
					Config.setSearchPort(Integer.parseInt(args[i].substring(2))); // set search port
				} catch (NumberFormatException e)
				{
					Log.log(className(), e, "search port");
					Log.toScreen(e + " search port");
					System.exit(1);
				}
				reload_ = true;
			} else if (args[i].equals("+d"))
			{
				Log.setEnabled(2, true);
			} else if (args[i].equals("+ds"))
			{
				Log.setEnabled(2, true);
				Log.setDestination(2, 3);
			} else if (args[i].equals("+es"))
			{
				// error screen message
				Log.setDestination(1, 3);
			} else if (args[i].equals("+vs"))
			{
				Log.setEnabled(0, true);
				Log.setDestination(0, 3);
			} else if (args[i].equals("+raw"))
			{
				// keep RAW files
				ServerHelper.keepRawFiles();
			} else if (args[i].equals("+cd"))
			{
				// Declared at the end of the class; defaults to false.
				isDesktop_ = true;
			} else if ( args[i].startsWith("+prop=") )
			{
				// skip, as this is already processed.
			} else
			{
				usage();
				System.exit(1);
			}
		}
	}

    /**
     * Derived classes must override this method.
     */
	public abstract void displayEdition();

	/**
	 * Derived classes must override this method.
	 */
	public abstract void startAdministration(int adminPort);

	public static boolean isDesktop_ = false;
}
