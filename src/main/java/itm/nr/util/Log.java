/*
 * Routes log text to one of three LogWriter objects (event, error, debug), kept in a static table
 * indexed by the category constants. The static block creates the "log" directory if needed,
 * builds writers for log/event, log/error and log/debug, and enables the error writer. Each public
 * method looks up a writer by category index; an index outside the table is ignored.
 */
package itm.nr.util;

import java.io.File;

/**
 * Log is a convenience class which writes entries to a set of log files.
 */

public class Log {

	public final static int EVENT 	 = 0;
	public final static int ERROR	 = 1;
	public final static int DEBUG    = 2;
	
	/**
	 * Destination codes passed through setDestination; what each does is up to LogWriter.
	 */
	public final static int SCREEN   = 1;
	public final static int FILE	 = 2;
	
	private static LogWriter[] table = new LogWriter[3];
	
	static {
		File dir = new File( "log" );
		if( !dir.exists() ) {
			dir.mkdir();
		}
		table[ EVENT ] = new LogWriter( "log"+"/"+"event" );
		table[ ERROR ] = new LogWriter( "log"+"/"+"error" );
		table[ DEBUG ] = new LogWriter( "log"+"/"+"debug" );
		setEnabled( ERROR, true );
	}
	
	public static void setEnabled( int what, boolean state ) {
		LogWriter wr;
		try {
			wr = table[ what ];
		} catch( IndexOutOfBoundsException e ) {
			return;
		}
		wr.setEnabled( state );
	}
	
	public static boolean isEnabled( int what ) {
		LogWriter wr;
		try {
			wr = table[ what ];
		} catch( IndexOutOfBoundsException e ) {
			return false;
		}
		return wr.isEnabled();
	}
	
	public static void setDestination( int what, int dest ) {
		LogWriter wr;
		try {
			wr = table[ what ];
		} catch( IndexOutOfBoundsException e ) {
			return;
		}
		wr.setDestination( dest );
	}
	
	public static void log( String ip, String entry, int what ) {
		LogWriter wr;
		try {
			wr = table[ what ];
		} catch( IndexOutOfBoundsException e ) {
			// An unknown category, such as 3 or -1, is written to the error log instead of being
			// dropped, if that log is enabled.
			wr = table[ ERROR ];
		}
		if( !wr.isEnabled() ) {
			return;
		}
		wr.write( ip+":"+entry );
	}
	
	public static void log( String ip, Exception e, String file ) {
		LogWriter wr;
		wr = table[ ERROR ];
		if( !wr.isEnabled() ) {
			return;
		}
		// Entry reads as "ip:" then the exception's toString, a space and the file name.
		wr.write( ip+":"+e+" "+file );
		wr = table[ DEBUG ];
		if( !wr.isEnabled() ) {
			return;
		}
	}
	
	public static void toScreen( String output ) {
		System.out.println( output );
	}
	
}
