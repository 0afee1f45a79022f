package itm.nr.admin;

import itm.nr.catalog.$7;
import itm.nr.invert.$29;
import itm.nr.invert.JavaInverter;
import itm.nr.search.$94;
import itm.nr.util.$147;
import itm.nr.util.$178;
import itm.nr.util.$216;
import itm.nr.util.$77;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * Indexing thread for a database.
 */
public abstract class IndexingThread extends Thread
    implements $152
{
    protected String originalName;
    protected String databaseName;
    private boolean activateOnDone;
    private boolean verbose;
    private boolean javaMode;
    private $29 inverter;
    private Thread thread;
    private boolean started = false;
    private boolean done = false;
    protected static String errorMessage = "";
    private static boolean aborted       = false;

    private static int savedFirst  = 0; 
    private static int savedSecond = 0; 

    /**
     * Constructor
     * 
     * @param dbName database name
     * @param activateFlag true if database start immediately after
     *  indexing ends
     * @param jmode true if using Java inversion
     */
    protected IndexingThread (String dbName, boolean activateFlag,
			      boolean jmode)
    {
        originalName     = dbName;
        databaseName     = dbName;
	activateOnDone   = activateFlag;
	errorMessage     = "";
	aborted          = false;
	done             = false;
	started          = false;
	savedFirst       = 0;
	savedSecond      = 0;
	javaMode         = jmode;

	setPriority ($77.$267);
	thread           = this;
    }

    /**
     * Control verbose messages from indexing client.
     * @param bool true if want verbose
     */
    protected void setVerbose (boolean bool)
    {
	verbose = bool;
    }

    /**
     * Do the indexing work.
     */
    public void run()
    {
	String skelIndex = $7.$43();

	if ((skelIndex != null) && (skelIndex.equals(databaseName))) {
	    // build into a clone of this database
	    databaseName = $7.$42 (databaseName);
	    try {
		$7.$46 (databaseName);
		$186.$590 (databaseName);
	    } catch (Exception ex) {
	    }

	    try {
		$7.$18 (originalName, databaseName);
	    } catch (IOException ex3) {
		try {
		    $7.$46 (databaseName);
		    $186.$590 (databaseName);
		} catch (ItemNotFoundException ex) {
		}
		errorMessage =
		    "Unable to clone active database for build";
		Log.log (logName(),
			 errorMessage + ": " + databaseName, 1);
		return;
	    }
	}

	try {
	    $7.$39 (databaseName, 2);
	    $7.$35 (databaseName, null);
	    $7.$29 (databaseName, savedFirst, savedSecond);
	    $7.$47 (databaseName, "");
	} catch (Exception ex) {
	    Log.log (logName(), ex,
		     "(1) while saving indexing info for database: "
		     + databaseName);
	    errorMessage = "Unable to init indexing thread";
	    try {  
		$7.$39
		    (databaseName, 1);
		$7.$47
		    (databaseName, errorMessage);
	    } catch (Exception ex2) {
		return;
	    }
	}

	$49 fileList = new $49();
	boolean moreFiles = false;

	try {
	   moreFiles = addListFile("FileList.lst");
	} catch (Exception ex) {
	    String evt = "while processing the modification list";
	    Log.log (logName(), ex, evt);
	    errorMessage = "An error occurred " + evt;
	    fail();
	    return;
	}

	if (!moreFiles) {
	    // done
	} else {

	    inverter = new JavaInverter(verbose, javaMode);
	    byte buffer[] = new byte[4096];
		
	    try {
		String parentDir = $7.$19(databaseName);
		if (parentDir == null) {
		    IOException ioex =
			new IOException("database directory missing");
		    Log.log (logName(), ioex, "");
		    errorMessage = ioex.toString();
		    fail();
		    return;
		}
		String nrRoot = parentDir + '/';
		inverter.$83 (fileList, nrRoot);
	    } catch (Exception ex) {
		Log.log (logName(), "general exception", 2);
		Log.log (logName(), ex, "");
		errorMessage = ex.toString ();
		fail ();
		return;
	    } catch (OutOfMemoryError out) {
		out = null;
		String exStr = "OutOfMemoryError";
		Log.log (logName(), exStr, 1);
		errorMessage = exStr;
		fail();
		return;
	    }
  

	}

	done = true;
	if (!aborted) {

	    if (errorMessage.length() > 0)
		Log.log (logName(),
			 "Due to exception: " + errorMessage, 2);

	    Log.log (logName(),
		     "Indexing completed on " + databaseName, 0);
	    String evt = "COMPLETE";
	    try {
		$7.$35 (databaseName, new Date());
	    } catch (IOException ex) {
	    }
			
	    try {
		$7.$39
		    (databaseName, 3);
		$7.$48
		    (databaseName, $147.$380());
		$7.$28
		    (databaseName, verbose);
	    } catch (Exception ex) {
		Log.log (logName(), ex, "while setting database "
			 + databaseName + " to " + evt + " state");
	    }

	}

	activate();
    }

    /**
     * Indexing job has been aborted by the administrator.
     */
    public void abort()
    {
	aborted = true;
	if (done)
	    return;
		    
	if (inverter != null)
	    inverter.$84();

	errorMessage = "Indexing terminated by user";
	Log.log (logName(), errorMessage, 0);
	fail();
	thread.stop();
    }

    /**
     * @param first receives the first saved count
     * @param second receives the second saved count
     */
    public static synchronized void copyStatus ($216 first, $216 second)
    {
	first.$905 = savedFirst;
	second.$905 = savedSecond;
    }

    /**
     * Get indexing exception string from indexing server.
     * @return if abort has been called then returns aborted message,
     *  exception message if exception happened, otherwise returns
     *  empty string
     */
    public static synchronized String getErrorMessage()
    {
	if (errorMessage == null) 
	    return "Exception occured: no detail message";

	return errorMessage;
    }

    /**
     * Save the two counts reported by the indexer.
     * 
     * @param first first count
     * @param second second count
     */ 
    public static synchronized void setSavedCounts (int first, int second)
    {
	savedFirst = first;
	savedSecond = second;
    }

    /**
     * Activate saved database if requested. 
     */
    protected void activate()
    {
	if (activateOnDone) {
	    try {
		if ($7.$37 (databaseName))
		    $94.$267().$270(databaseName);
	    } catch (ItemNotFoundException ex1) {
		Log.log (logName(), ex1, "while activating database");
	    } catch (IOException ex2) {
		Log.log (logName(), ex2, "while activating database");
	    }
	}

	$178.$541();
    }

    /**
     * Indexing job fails. Saves indexing statistics and discards
     * the database if it is a temporary clone.
     */
    protected void fail ()
    {
	try {
	    $7.$39 (databaseName, 1);
	    $7.$29 (databaseName, savedFirst, savedSecond);
	    $7.$47 (databaseName, errorMessage);
	} catch (Exception ex) {
	    Log.log (logName(), ex,
		     " while saving indexing info for database: " +
		     databaseName);
	}

	if (!databaseName.equals(originalName)) {
	    String msg = originalName + "'s " +
		"temp " + databaseName +
		" failed to build so left it alone.";
	    Log.log (logName(), msg, 1);
	    try {
		$7.$46 (databaseName);
		$186.$590 (databaseName);
	    } catch (ItemNotFoundException ex2) {
	    }

	}


	inverter = null;
	$178.$541();
    }

    /**
     * Process a list file for indexing. 
     * 
     * @param fileName name of modification file
     * @return true
     * @exception FileNotFoundException if the file is not found
     * @exception IOException if a filesystem I/O error occurs
     * @exception ItemNotFoundException passed on from $75.$186
     */
    protected boolean addListFile (String fileName)
	throws IOException, FileNotFoundException, ItemNotFoundException
    {
	$75.$186 (databaseName, fileName);
	return true;
    }


    private static String logName()
    {
        return "InversionThread";
    }

}
