package itm.nr.admin;

import itm.nr.invert.MasterVector;
import itm.nr.invert.DeleteList;
import itm.nr.util.Utils;
import itm.nr.util.Tokenizer;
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

public class UpdateInversionThread extends InversionThread
  implements IndexFileNames {
    /**
     * Built fresh by loadFileList on each run and saved back to index.mv in finish.
     */
    private DeleteList index;
    /**
     * Always ends in '/', since loadFileList sets it to basePath + '/'.
     */
    private String indexDir;
    /**
     * Counts the '+' lines written to FileList.lst. It is reset in loadFileList and decides which catalog
     * call finish makes.
     */
    private int pendingUpdates;

    /** Construct and start the update thread. */

    public UpdateInversionThread(
      String currentID, boolean doCompact) {
        super(currentID, doCompact, true);
        // If the status lookup fails, active stays false and errorMessage holds the message, but the
        // thread is still started.
        boolean active = false;
        try {
            active = itm.nr.catalog.DatabaseCatalog.
              getFieldStatus(currentID);
        } catch (ItemNotFoundException e) {
            errorMessage = "Unable to access " +
              "field status";
            itm.nr.util.Log.log(logName(),
              errorMessage + ": " + currentID, 1);
        } catch (IOException e) {
            errorMessage = "Unable to use database " +
              "catalog during inversion";
            itm.nr.util.Log.log(logName(),
              errorMessage, 1);
        }
        setOption(active);
        start();
    }
    /**
     * Records the version change, saves the index, and then, if databaseName differs from sourceDatabase, copies
     * databaseName over sourceDatabase, removes databaseName and adopts sourceDatabase.
     */
    protected void finish() {
        try {
            if (pendingUpdates > 0) {
                itm.nr.catalog.DatabaseCatalog.
                  incrementUpdateVersion(databaseName);
            } else {
                itm.nr.catalog.DatabaseCatalog.
                  resetIndex(databaseName);
            }
        } catch (ItemNotFoundException e) {
            errorMessage = "Unable to access " +
              "next update value";
            itm.nr.util.Log.log(logName(),
              errorMessage + ": " + databaseName, 1);
        } catch (IOException e) {
            errorMessage = "Unable to use database " +
              "catalog during version update";
            itm.nr.util.Log.log(logName(),
              errorMessage, 1);
        }
        // The index is saved before the copy-back below.
        MasterVector.deleteEntries(
          indexDir, "index.mv", index);
        index.close();
        if (!databaseName.equals(sourceDatabase)) {
            try {
                // An existing sourceDatabase is first given status 3 and removed. If it is not there, the
                // copy goes ahead anyway.
                try {
                    itm.nr.catalog.DatabaseCatalog.
                      setState(sourceDatabase, itm.nr.catalog.DatabaseCatalog.STATE_INACTIVE);
                    itm.nr.catalog.DatabaseCatalog.
                      removeDatabase(sourceDatabase);
                } catch (ItemNotFoundException e) {
                    // already not there
                }
                itm.nr.catalog.DatabaseCatalog.copyDatabase(
                  databaseName, sourceDatabase);
                itm.nr.catalog.DatabaseCatalog.removeDatabase(
                  databaseName);
                ScheduleFile.
                  removeIndex(databaseName);
                databaseName = sourceDatabase;
            } catch (Exception e) {
                itm.nr.util.Log.log(
                  logName(), e,
                  "while copying back " +
                  "temp database");
            }
        }
        super.finish();

    }
    /**
     * If index.mod exists, '+' lines are queued in FileList.lst and '-' lines are removed from the
     * index. Otherwise the full pipeline runs on "FileList.fst".
     */
    protected boolean loadFileList(
      String fileList)
      throws IOException,
      ItemNotFoundException {

        String basePath =
            itm.nr.catalog.DatabaseCatalog.
              getPath(databaseName);
        indexDir = basePath + '/';
        String maintFile = indexDir +
          "index.mod";
        File f = new File(maintFile);
        index = new DeleteList(indexDir);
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
                if (line.length() == 0)
                    continue;
                // Element 1 is the file name, and elements 2 and 3 are passed to the FileListCommands lookups.
                args = Tokenizer.tokenize(line);
                if (args.size() < (line.charAt(0) == '+' ? 4 : 2)) {
                    itm.nr.util.Log.log(
                      logName(), "Invalid" +
                      " line in " +
                      "modification file",
                      2);
                    continue;
                }
                if (line.charAt(0) == '+') {
                    // current file isn't
                    // in the index ---
                    // try to add it to the
                    // list of files to
                    // process
                    int fileType;
                    int subType;

                    // If either lookup throws ItemNotFoundException, the file is skipped and not
                    // counted. Otherwise a line such as "a.txt 10 20" is written.
                    try {
                        fileType = FileListCommands.
                          typeCode(
                          (String)
                          args.elementAt(
                          2));
                        subType = FileListCommands.
                          subTypeCode(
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
                      " " + fileType + " "
                      + subType);
                    pendingUpdates++;
                } else if (line.charAt(0)
                  == '-') {
                    // file was removed,
                    // so remove it from the
                    // index
                    index.add((String)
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
            Utils.
              deleteFile(logName(), maintFile);
            index.open();
            // Returns true only if at least one file was queued. A run with only removals returns
            // false.
            if (pendingUpdates > 0)
                return true;
            else
                return false;
        } else {
            // This isn't a maintenance update
            // --- run the whole pipeline
            return super.loadFileList(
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
