package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;

/**
 * This class is used to perform a full inversion, and move the software from
 * catalog to catalog after the inversion is complete
 * 
 */
public class FullInversionThread extends InversionThread {

    public FullInversionThread(String catalog, boolean mode, boolean enabled) {
        // setOption runs before start() so its setting is already in effect when the thread begins.
        // Constructing the object starts the work.
        super(catalog, mode, false);
        setOption(enabled);
        start();
    }

    @Override
    protected void finish() {
        // copy back temp database index directory and new catalog if we are in a
        // new catalog
        if (!databaseName.equals(sourceDatabase)) {
            // The order matters: sourceDatabase is cleared before copyDatabase fills it, and databaseName is repointed
            // only after that. Any failure before the swap leaves databaseName unchanged and is only
            // logged.
            try {
                try {
                    // kill that temp database
                    DatabaseCatalog.setState(sourceDatabase, DatabaseCatalog.STATE_INACTIVE);
                    DatabaseCatalog.removeDatabase(sourceDatabase);
                } catch (ItemNotFoundException e) {
                    // the temp database may not exist
                }
                DatabaseCatalog.copyDatabase(databaseName, sourceDatabase);
                DatabaseCatalog.removeDatabase(databaseName);
                // remove old catalog and swap pointers
                ScheduleFile.removeIndex(databaseName);
                databaseName = sourceDatabase;
            } catch (Exception e) {
                Log.log(threadName(), e, "while copying back temp database");
            }
        } else {
            try {
                // get rid of updates
                DatabaseCatalog.resetIndex(databaseName);
            } catch (Exception e) {
                Log.log(threadName(), e, "trying to remove old updates");
            }
        }

        // The rename targets whichever catalog databaseName names after the swap, and its result is not
        // checked.
        String dir = DatabaseCatalog.getPath(databaseName) + '/';
        new File(dir + "FileList.lst").renameTo(new File(dir + "index.fl"));

        // The superclass step runs last, after the swap.
        super.finish();
    }

    private String threadName() {
        return "FullInversionThread";
    } // end threadName()
}
