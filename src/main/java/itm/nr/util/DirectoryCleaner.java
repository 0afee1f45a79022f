package itm.nr.util;

import java.io.File;
import java.io.IOException;

/**
 * Daemon thread that deletes .htm files in one directory when the millisecond timestamp at the
 * start of the name is older than the maximum age. It runs once per interval.
 */
public class DirectoryCleaner 
	extends Thread
{
	//////////////////////////////////
	// Attributes (private) 
	//////////////////////////////////

	// Directory we're cleaning
	private File dir;

	// Maximum age of file in milliseconds
	private long maxAgeMillis;

	// Interval at which we wake up and clean
	private long intervalMillis;

	public DirectoryCleaner(String dirName, int intervalMinutes, long maxAgeMinutes, int priority) 
		throws IOException
	{
		// Make sure we have a directory
		dir = new File(dirName);
		if(!dir.isDirectory()) 
		{
			throw new IOException(dirName + " is not a directory");
		} // if

		// Convert minutes to milliseconds
		intervalMillis = intervalMinutes * 60000;
		// 30 minutes, for example, is 1,800,000 ms.
		maxAgeMillis = maxAgeMinutes * 60000L;

		// Daemon, so it does not keep the JVM alive.
		setDaemon(true);

		// The priority is set before the constructor starts the thread; constructing one begins
		// cleaning.
		setPriority(priority);

		/* Start this thread */
 		start();	

	} // constructor

	public void run()
	{
		String[] children;

		int index;

		String filePrefix;

		long outlasted;

		long now;

		while (true) 
		{
			// Get a list of everything in the directory
			children = dir.list();

			now = System.currentTimeMillis();

			for (int i=0; children != null && i < children.length; i++) 
			{
				// Rip off first token containing time of write
				// We're only looking for *.htm files
				if (children[i].endsWith(".htm") || children[i].endsWith(".HTM"))
				{
					// Get timestamp portion of file
					index = children[i].indexOf('_');

					// Make sure there was a timestamp
					if (index < 1)
						continue;

					// Names must look like "<millis>_name.htm". With no "_" after the first char,
					// or a non-numeric prefix, the file is kept.
					filePrefix = children[i].substring(0, index);

					// See if timestamp portion of file name indicates it's too old
					try
					{
						outlasted = now - Long.parseLong(filePrefix);
					}
					catch (NumberFormatException nfe)
					{
						continue;
					} // try - catch

					// A file exactly at the maximum age is deleted too. Delete failures are
					// ignored.
					if (outlasted >= maxAgeMillis)
					{
						// delete the file
						(new File(dir.toString(), children[i])).delete();
					} // if

				} // if

			} // for

			// go to sleep for the specified time	
			try 
			{
				Thread.sleep(intervalMillis);
			}
			catch (InterruptedException e) {}
			
		} // while

	} // run
			
} // class DirectoryCleaner
