package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.invert.ItemHandler;
import itm.nr.invert.JavaInverter;
import itm.nr.search.SearchState;
import itm.nr.util.Utils;
import itm.nr.util.Counter;
import itm.nr.util.Priorities;
import itm.nr.util.Config;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * Builds one NRindex on its own thread. When the target is the active index, the build goes into a
 * clone so the active copy keeps serving. The counts, error message and stop flag are static, so
 * only one build is tracked at a time, and each new instance resets them.
 */
public abstract class InversionThread extends Thread implements IndexFileNames 
{
    protected String databaseName;
    protected String sourceDatabase;	// original (not taking into account clones)
    protected static String errorMessage = "";

    private static int docCount;
    private static int termCount;
    private static boolean stopRequested;

    private boolean activateOnComplete;
    private boolean buildFlag;
    private boolean halted = false;
    private boolean completed = false;
    private ItemHandler inverter;
    private boolean option;
    private Thread t;

    protected void setOption(boolean op){
	this.option = op;
    }

    /**
     * Constructor.
     * 
     * @param database the NRindex to populate
     * @param activate if true, activate the index on completion
     */
    protected InversionThread(String database, boolean activate, boolean build)
    {
        sourceDatabase = database;
	databaseName = database;
	activateOnComplete = activate;
	errorMessage = "";
	stopRequested = false;
	completed = false;
	halted = false;
	docCount = 0;
	termCount = 0;
	buildFlag = build;
	setPriority(Priorities.PRIORITY_13);

	// Kept so that cancel(), called from another thread, can wait for this one.
	t = this;
    }

    /**
     * Builds the index from the files listed in FileList.lst.
     */
    public void run()
    {
        String activeDatabase = DatabaseCatalog.getActiveName();

        if ((activeDatabase != null) && (activeDatabase.equals(databaseName)))	// is the target the active database?
          {
            databaseName = DatabaseCatalog.prefixed(databaseName);	// build into a clone instead
            
            // Removes any clone left by an earlier run. Exceptions are ignored because there may
            // be nothing to remove.
            try	// to clean out old archive fails
              {
                DatabaseCatalog.removeDatabase(databaseName);
                ScheduleFile.removeIndex(databaseName);
              }
            catch (Exception e)
              {
              }
            
            try	// the actual clone
              {
                DatabaseCatalog.copyDatabase(sourceDatabase, databaseName);
              }
            catch (IOException e)
              {
                // A half-made clone is removed before returning. No state is recorded for either
                // name in this case.
                try
                  {
                    DatabaseCatalog.removeDatabase(databaseName);
                    ScheduleFile.removeIndex(databaseName);
                  }
                catch (ItemNotFoundException i)
                  {
                  }
                
                errorMessage = "Unable to clone active database for build";
                Log.log(logName(), errorMessage + ": " + databaseName, 1);
                
                return;
              }
          }
        
	try
	    {
	     
	      // State codes used by this class: 2 while building, 1 after a failure, 3 after
	      // completion. ActivateCommand accepts only 3, and treats 4 as already active.
	      DatabaseCatalog.setState(databaseName, DatabaseCatalog.STATE_INDEXING);
	      DatabaseCatalog.setBuildDate(databaseName, null);  // clear out previous build date, if any
              
	      // Records the counts that the constructor reset to zero.
	      DatabaseCatalog.setProgress(databaseName, docCount, termCount);
	      DatabaseCatalog.setException(databaseName, "");  // clear error if there is one
	    }
	catch (Exception e)
	    {
                Log.log(logName(), e, "(1) while saving indexing info for database: " + databaseName);
                
                errorMessage = "Unable to init indexing thread";

                // If storing the failure succeeds, the build still goes on. The message stays set
                // and is logged again at completion. The thread stops only if storing the failure
                // also throws.
                try
                  {
                    DatabaseCatalog.setState(databaseName, DatabaseCatalog.STATE_EDIT);
                    DatabaseCatalog.setException(databaseName, errorMessage);
                  }
                catch (Exception x)
                  {
                    return;
                  }
	    }


	ProgressForwarder filePrepList = new ProgressForwarder();

	boolean success = false;

	try
	  {
	    // Subclasses may override loadFileList. The base version returns true or throws.
	    success = loadFileList("FileList.lst");
          }
	catch (Exception loadErr)
	  {
            String msg = "while processing the modification list";
            Log.log(logName(), loadErr, msg);
            
            errorMessage = "An error occurred " + msg;
            fail();
            return;
	  }

	if (success && !stopRequested)
	  {
            inverter = new JavaInverter(option, buildFlag);	

            byte[] buffer = new byte[4096];

            try
              {
                String dbPath = DatabaseCatalog.getPath(databaseName);

                if (dbPath == null)
                  {
                    IOException e = new IOException("database directory missing");
                    Log.log(logName(), e, "");
                    errorMessage = e.toString();

                    fail();
                    return;
                  }

                // The inverter expects the directory with a trailing slash.
                dbPath = (dbPath + '/');
		inverter.handle(filePrepList, dbPath);
	    
              }
            catch (java.lang.Exception e)
	      {
                // inverter.end() from cancel() makes handle() throw
                if (stopRequested)
                  {
                    cancelled();
                    return;
                  }
                Log.log(logName(), "general exception", 2);
		Log.log(logName(), e, "");
		errorMessage = e.toString();

		fail();
		return;
              }
            catch (OutOfMemoryError e)
	      {
		e = null;	// release it
		errorMessage = "OutOfMemoryError";
                Log.log(logName(), errorMessage, 1);

		fail();
		return;
              }
          }

	// Set before the completion steps, so a cancel() that arrives now returns without effect.
	completed = true;

	// After a user stop, the failure is recorded instead of the completion state, and finish()
	// does not run.
	if (!stopRequested)
	  {
            if (errorMessage.length() > 0)
              Log.log(logName(), "Due to exception: " + errorMessage, 2);

            Log.log(logName(), "Indexing completed on " + databaseName, 0);

            String state = "COMPLETE";
            
            try
	      {
                // A failed build-date save does not block the state change below.
                DatabaseCatalog.setBuildDate(databaseName, new Date());
              }
            catch (IOException e)
              {
              }
            
	    try
	      {
		DatabaseCatalog.setState(databaseName, DatabaseCatalog.STATE_INACTIVE); 
		DatabaseCatalog.setBuildType(databaseName, Config.getPageOnDemand());	  
		DatabaseCatalog.setFieldStatus(databaseName, option);
	      }
	    catch (Exception e)
	      {
                Log.log(logName(), e, "while setting database " + databaseName + " to " + state + " state");
              }
	  } 
	
	else
	  {
	    cancelled();
	    return;
	  }

	finish();
    }

    /**
     * Halt the execution of this thread.
     */
    public void cancel()
    {
        // Has no effect once run() has reached the completion steps.
        
        if (completed)
            return;

        stopRequested = true;

        if (inverter != null)
            inverter.end();
        
	// run() records the failure when it sees stopRequested, and does not reach finish(), so
	// there is no activation on completion. Waits for run() to end, so no new build can start
	// beside this one.
	try
	  {
	    t.join();
	  }
	catch (InterruptedException e)
	  {
	  }
    }

    /**
     * Copies the document and term counts to the given statistics objects
     * with the class's synchronization lock acquired.
     * @param docStats receives the number of mapped documents
     * @param termStats receives the total number of terms
     */
    public synchronized static void copyStats(Counter docStats,Counter termStats)
    {
        // Static and synchronized on the class, so both counts are read as one pair against
        // setStats().
        docStats.value = docCount;
        termStats.value = termCount;
    }

    /**
     * Returns the indexing error message with the class's synchronization
     * lock acquired.
     * @return the error message
     */
    public synchronized static String getErrorMessage()
    {
        // run() only ever stores non-null messages, so callers never receive null from this
        // method.
        if (errorMessage == null) {
            return "Exception occured: no detail message";
        }
        return errorMessage;
    }

    /**
     * Sets number of mapped documents and total terms with the class's
     * synchronization lock acquired.
     * @param docs number of mapped documents
     * @param terms total number of terms
     */
    public synchronized static void setStats(int docs, int terms)
    {
        docCount = docs;
        termCount = terms;
    }

    /**
     * Activates only when requested at construction. Activation errors are logged and not passed
     * on. Utils.runFullGc() runs in every case.
     */
    protected void finish() {
        if (activateOnComplete) {
            try {
                if (DatabaseCatalog.activate(databaseName)) {
                    SearchState.getInstance().activate(databaseName);
                }
            } catch (ItemNotFoundException e) {
                Log.log(logName(), e, "while activating database");
            } catch (IOException e) {
                Log.log(logName(), e, "while activating database");
            }
        }
        Utils.runFullGc();
    }

    /**
     * Records state 1, the counts and the message. When the build went into a clone, the clone is
     * deleted so the source index stays as it was.
     */
    protected void fail() {
        try {
            DatabaseCatalog.setState(databaseName, DatabaseCatalog.STATE_EDIT);
            DatabaseCatalog.setProgress(databaseName, docCount, termCount);	// store number of maped docs and index size
            DatabaseCatalog.setException(databaseName, errorMessage);
        } catch (Exception e) {
            Log.log(logName(), e, " while saving indexing info for database: " +
                    databaseName);
        }

        if (!databaseName.equals(sourceDatabase))
          {
            String str = sourceDatabase + "'s temp " + databaseName + " failed to build so left it alone.";
            Log.log(logName(), str, 1);
            
            try
              {
                DatabaseCatalog.removeDatabase(databaseName);
                ScheduleFile.removeIndex(databaseName);
              }
            catch (ItemNotFoundException i)
              {
              }
          }

	inverter = null;

        Utils.runFullGc();
    }

    /**
     * The base version passes the list file to FileListCommands.convertFileList and reports success whenever that call
     * does not throw.
     */
    protected boolean loadFileList(String fileID)
        throws IOException, FileNotFoundException, ItemNotFoundException {
        FileListCommands.convertFileList(databaseName, fileID);
        return true;
    }

    private void cancelled() {
        errorMessage = "Indexing terminated by user";
        Log.log(logName(), errorMessage, 0);
        fail();
    }

    private static String logName() {
        return "InversionThread";
    }
}
