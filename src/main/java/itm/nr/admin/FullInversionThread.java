package itm.nr.admin;

import itm.nr.catalog.$253;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;

/**
 * This class is used to perform a full inversion, and move the software from
 * catalog to catalog after the inversion is complete
 * 
 */
public class FullInversionThread extends $304 {

    public FullInversionThread(String catalog, boolean mode, boolean enabled) {
        // $1109 runs before start() so its setting is already in effect when the thread begins.
        // Constructing the object starts the work.
        super(catalog, mode, false);
        $1109(enabled);
        start();
    }

    @Override
    protected void $1105() {
        // copy back temp database index directory and new catalog if we are in a
        // new catalog
        if (!$1536.equals($1537)) {
            // The order matters: $1537 is cleared before $924 fills it, and $1536 is repointed
            // only after that. Any failure before the swap leaves $1536 unchanged and is only
            // logged.
            try {
                try {
                    // kill that temp database
                    $253.$945($1537, 3);
                    $253.$952($1537);
                } catch (ItemNotFoundException e) {
                    // the temp database may not exist
                }
                $253.$924($1536, $1537);
                $253.$952($1536);
                // remove old catalog and swap pointers
                $356.$1274($1536);
                $1536 = $1537;
            } catch (Exception e) {
                Log.log(threadName(), e, "while copying back temp database");
            }
        } else {
            try {
                // get rid of updates
                $253.$942($1536);
            } catch (Exception e) {
                Log.log(threadName(), e, "trying to remove old updates");
            }
        }

        // The rename targets whichever catalog $1536 names after the swap, and its result is not
        // checked.
        String dir = $253.$925($1536) + '/';
        new File(dir + "FileList.lst").renameTo(new File(dir + "index.fl"));

        // The superclass step runs last, after the swap.
        super.$1105();
    }

    private String threadName() {
        return "FullInversionThread";
    } // end threadName()
}
