package itm.nr.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * TaskIndex is a static class which creates an IndexWorker and keeps it
 * for the duration of the program.
 */
public class TaskIndex {
	
	private static IndexWorker worker = null;
	
	private static boolean ready;
	
	public final static String EXT_LIST_FILE = "Ext.lst";
	
	private static String[] TASK_NAMES = {
		"Master Vector",
		"Parsing",
		"Merging",
		"Indexing",
		"Character Tree"
	};
	
	public static void writeExtList( String dir ) throws IOException {
    	ListWriter out = new ListWriter();
    	out.open( "etc" + "/" + EXT_LIST_FILE );
    	out.write( dir + "/" + EXT_LIST_FILE, "" );
	}
    
	/**
	 * Task numbers are 1-based: 1 gives "Master Vector" and 5 gives "Character Tree". Zero,
	 * negative or larger numbers give an empty string.
	 */
	public static String taskName( int task ) {
		try {
			return TASK_NAMES[ task-1 ];
		} catch( IndexOutOfBoundsException e ) {}
		return "";
	}
	
	public static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch( UnknownHostException e ) { }
		// Returned when the local host name cannot be resolved.
		return "Unknown";
	}
	
	public static void setReady() {
		ready = true;
	}
	
	public static boolean isReady() {
		return ready;
	}
	
	/**
	 * Any running worker is not stopped here. If construction throws IOException, worker keeps its
	 * previous value, which is null on the first call.
	 */
	public static void start() {
		try {
			worker = new IndexWorker( Settings.getHost(), Settings.getPort(), Settings.getDirectory(), Defaults.ROOT );
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}
	
	public static void restart() {
		if( worker != null ) {
			// The old worker is stopped before the new one is built. If the build then fails,
			// worker is cleared to null.
			worker.stop();
		}
		try {
			worker = new IndexWorker( Settings.getHost(), Settings.getPort(), Settings.getDirectory(), Defaults.ROOT );
		} catch( IOException e ) {
			worker = null;
			e.printStackTrace();
		}
	}
	
}
