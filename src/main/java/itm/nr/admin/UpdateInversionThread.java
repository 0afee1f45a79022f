package itm.nr.admin;

import itm.nr.invert.$226;
import itm.nr.invert.$331;
import itm.nr.util.$104;
import itm.nr.util.$91;
import itm.nr.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/** UpdateInversionThread: updates an inverted index
 * stored in <code>index.mv</code>, using the
 * modification file <code>index.mod</code> when present. */

public class UpdateInversionThread extends $304
  implements $175 {
    /**
     * Built fresh by $1103 on each run and saved back to index.mv in $1105.
     */
    private $331 index;
    /**
     * Always ends in '/', since $1103 sets it to basePath + '/'.
     */
    private String indexDir;
    /**
     * Counts the '+' lines written to FileList.lst. It is reset in $1103 and decides which catalog
     * call $1105 makes.
     */
    private int pendingUpdates;

    /** Construct and start the update thread. */

    public UpdateInversionThread(
      String currentID, boolean doCompact) {
        super(currentID, doCompact, true);
        // If the status lookup fails, active stays false and $1535 holds the message, but the
        // thread is still started.
        boolean active = false;
        try {
            active = itm.nr.catalog.$253.
              $929(currentID);
        } catch (ItemNotFoundException e) {
            $1535 = "Unable to access " +
              "field status";
            itm.nr.util.Log.log(logName(),
              $1535 + ": " + currentID, 1);
        } catch (IOException e) {
            $1535 = "Unable to use database " +
              "catalog during inversion";
            itm.nr.util.Log.log(logName(),
              $1535, 1);
        }
        $1109(active);
        start();
    }
    /**
     * Records the version change, saves the index, and then, if $1536 differs from $1537, copies
     * $1536 over $1537, removes $1536 and adopts $1537.
     */
    protected void $1105() {
        try {
            if (pendingUpdates > 0) {
                itm.nr.catalog.$253.
                  $944($1536);
            } else {
                itm.nr.catalog.$253.
                  $942($1536);
            }
        } catch (ItemNotFoundException e) {
            $1535 = "Unable to access " +
              "next update value";
            itm.nr.util.Log.log(logName(),
              $1535 + ": " + $1536, 1);
        } catch (IOException e) {
            $1535 = "Unable to use database " +
              "catalog during version update";
            itm.nr.util.Log.log(logName(),
              $1535, 1);
        }
        // The index is saved before the copy-back below.
        $226.$806(
          indexDir, "index.mv", index);
        index.$1206();
        if (!$1536.equals($1537)) {
            try {
                // An existing $1537 is first given status 3 and removed. If it is not there, the
                // copy goes ahead anyway.
                try {
                    itm.nr.catalog.$253.
                      $945($1537, 3);
                    itm.nr.catalog.$253.
                      $952($1537);
                } catch (ItemNotFoundException e) {
                    // already not there
                }
                itm.nr.catalog.$253.$924(
                  $1536, $1537);
                itm.nr.catalog.$253.$952(
                  $1536);
                $356.
                  $1274($1536);
                $1536 = $1537;
            } catch (Exception e) {
                itm.nr.util.Log.log(
                  logName(), e,
                  "while copying back " +
                  "temp database");
            }
        }
        super.$1105();

    }
    /**
     * If index.mod exists, '+' lines are queued in FileList.lst and '-' lines are removed from the
     * index. Otherwise the full pipeline runs on "FileList.fst".
     */
    protected boolean $1103(
      String fileList)
      throws IOException,
      ItemNotFoundException {

        String basePath =
            itm.nr.catalog.$253.
              $925($1536);
        indexDir = basePath + '/';
        String maintFile = indexDir +
          "index.mod";
        File f = new File(maintFile);
        index = new $331(indexDir);
        pendingUpdates = 0;
        if (f.exists()) {
            // This will be a maintenance
            // update
            String line = null;
            String newFileList = indexDir +
              "FileList.lst";
            DataInputStream mFile = null;
            PrintStream outFile = null;
            Vector args = null;
            mFile = new
              DataInputStream(
              new FileInputStream(
              maintFile));
            outFile = new PrintStream(
              new FileOutputStream(
              newFileList));
            while (true) {
                line = null;
                try {
                    line = mFile.
                      readLine();
                } catch (IOException e) {
                    itm.nr.util.Log.log(
                      logName(), e,
                      "Reading " +
                      "modification file");
                    break;
                }
                if (line == null)
                    break;
                // Element 1 is the file name, and elements 2 and 3 are passed to the $248 lookups.
                args = $91.$252(line);
                if (line.charAt(0) == '+') {
                    // current file isn't
                    // in the index ---
                    // try to add it to the
                    // list of files to
                    // process
                    int startJGL;
                    int endJGL;

                    // If either lookup throws ItemNotFoundException, the file is skipped and not
                    // counted. Otherwise a line such as "a.txt 10 20" is written.
                    try {
                        startJGL = $248.
                          $909(
                          (String)
                          args.elementAt(
                          2));
                        endJGL = $248.
                          $907(
                          (String)
                          args.elementAt(
                          3));
                    } catch
                      (ItemNotFoundException
                      e) {
                        // This file isn't
  			        // there any more
                        continue;
                    }
                    outFile.println((String)
                      args.elementAt(1) +
                      " " + startJGL + " "
                      + endJGL);
                    pendingUpdates++;
                } else if (line.charAt(0)
                  == '-') {
                    // file was removed,
                    // so remove it from the
                    // index
                    index.$1204((String)
                      args.elementAt(1));
                } else {
                    // Lines starting with anything but '+' or '-' are logged at level 2 and
                    // skipped.
                    itm.nr.util.Log.log(
                      logName(), "Invalid" +
                      " line in " +
                      "modification file",
                      2);
                }
            }
            // Close failures are ignored, and the run continues.
            try {
                outFile.close();
                mFile.close();
            } catch (IOException e) { }
            $104.
              $277(logName(), maintFile);
            index.$1208();
            // Returns true only if at least one file was queued. A run with only removals returns
            // false.
            if (pendingUpdates > 0)
                return true;
            else
                return false;
        } else {
            // This isn't a maintenance update
            // --- run the whole pipeline
            return super.$1103(
              "FileList.fst");
        }
    }
    /**
     * The source name used in every log call in this class.
     */
    private String logName() {
        return "UpdateInversionThread";
    }
}
