package itm.nr.admin;

import itm.nr.catalog.Catalog;
import itm.nr.invert.Inverter;
import itm.nr.invert.InvertedIndex;
import itm.nr.util.FileUtil;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;
import itm.nr.util.LineParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Class to carry out a minimally invasive update to an existing index.
 */

public class UpdateInversionThread extends InversionThread
  implements IndexWorker {

  private InvertedIndex invertedIndex;

  private String indexDir; 
  private int modCount;

  /** Constructor method.
   *  @param catName the name of the NRCatalog to be inverted.
   *  @param verb flag indicating whether or not to produce verbose progress messages.
   */

  public UpdateInversionThread(String catName, boolean verb) {
    // The catalog check runs before start(), so the thread sees the flag from its first step.
    super(catName, verb, true);
    boolean catalogOk = false;
    
    try {
      catalogOk = Catalog.checkStatus(catName);
    }
    catch (ItemNotFoundException e) {
      // A failed check is logged and leaves catalogOk false rather than aborting construction; the
      // thread is still started.
      lastError = "Unable to access field status";
      Log.log(threadName(), lastError + ": " + catName, 1);
    }
    catch (IOException ioe) {
      lastError = "Unable to use database catalog during inversion";
      Log.log(threadName(), lastError, 1);
    }
    setCatalogFlag(catalogOk);

    // The thread starts itself, so callers must not call start() again.
    start();
  }

  /**
   * Routine to carry out housekeeping duties at the end of update,
   * specifically
   *  (1) advance or reset the next update value;
   *  (2) write out inverted index and save it;
   *  (3) copy back database to corresponding permanent catalog.
   */

  protected void finish() {

    // Advance the update value if files were added, otherwise reset it
    
    try {
      // The update value advances only when prepare() counted at least one added file; a
      // deletions-only run resets it.
      if (modCount > 0) 
        Catalog.advanceUpdate(catalogName);
      else
        Catalog.resetUpdate(catalogName);
    }
    catch (ItemNotFoundException e) {
      lastError = "Unable to access next update value";
      Log.log(threadName(), lastError + ": " + catalogName, 1); 
    }
    catch (IOException ioe) {
      lastError = "Unable to use database catalog during version update";
      Log.log(threadName(), lastError, 1);
    }
    // The inverted index is written to index.mv and saved before the temp catalog is copied back,
    // even if the update-value step failed.
    Inverter.writeIndex(indexDir, "index.mv", invertedIndex);
    invertedIndex.save();

    if (!catalogName.equals(tempName)) {
      try {
        try {
          Catalog.setVersion(tempName, 3);
          Catalog.deleteCatalog(tempName);
        }
        catch (ItemNotFoundException e) {}
        Catalog.copyCatalog(catalogName, tempName);
        Catalog.deleteCatalog(catalogName);
        CatalogFiles.removeOld(catalogName);
        // After a successful copy-back, catalogName names the permanent catalog for
        // super.finish(). On failure it keeps the working name.
        catalogName = tempName;
      }
      catch (Exception e) {
        Log.log(threadName(), e, "while copying back temp database");
      }
    } 

    super.finish();
  }

  /**
   * Routine to set up inversion, specifically
   *  (1) find the index directory and its .mod file;
   *  (2) write added files to the file list and remove deleted ones
   *      from the inverted index;
   *  (3) without a .mod file, fall back to the full file list.
   */

  protected boolean prepare(String docFile) throws IOException, ItemNotFoundException {

    // get .mv file location and .mod file
    // open the inverted index
    // read modify files from update file
    // if files were added return true else return false

    String path = Catalog.getPath(catalogName);
    indexDir = path + '/';

    String modFile = indexDir + "index.mod";
    File modF = new File(modFile);

    // Opened before the mod file is read, because '-' lines remove entries from it directly.
    invertedIndex = new InvertedIndex(indexDir); 

    // Reset on every prepare() so finish() counts only this run's additions.
    modCount = 0;

    if (modF.exists()) {
      Vector lineParts = null;
      File urlV = null;
      
      DataInputStream modStream = new DataInputStream(new FileInputStream(modFile));
      // FileList.lst is rewritten from scratch with only the '+' entries from this run.
      PrintStream urlFile = new PrintStream(new FileOutputStream(indexDir + "FileList.lst"));

      try {
      for (;;) {
        String modLine = null;
        try {
          modLine = modStream.readLine();
        }
        catch (IOException e) {
          Log.log(threadName(), e, "Reading modification file");
          break;
        }
        if (modLine == null) break;

        lineParts = LineParser.split(modLine);
        // Lines have the form "+ name offset length" to add or "- name" to remove; fields come
        // from LineParser.split.
        if (modLine.length() > 0 && modLine.charAt(0) == '+' && lineParts.size() >= 4) {
          // Add file
          int offset, length;
          try {
            offset = Numbers.parseOffset((String)lineParts.elementAt(2));
            length = Numbers.parseLength((String)lineParts.elementAt(3));
          }
          catch (ItemNotFoundException e) {
            // An entry whose offset or length fails to parse is skipped and not counted in
            // modCount.
            continue;
          }
          urlFile.println((String)lineParts.elementAt(1) + " " +
             offset + " " + length);
          modCount++;
          continue;
        }
        if (modLine.length() > 0 && modLine.charAt(0) == '-' && lineParts.size() >= 2) {
          // Delete file
          invertedIndex.remove((String)lineParts.elementAt(1));
          continue;
        } 
        // Log unrecognised mod lines 
        Log.log(threadName(), "Invalid line in modification file", 2); 
      }
      } finally {
      try { 
        urlFile.close();
        modStream.close(); 
      }
      catch (IOException ioe) { }
      }

      // The mod file is deleted once consumed, so the same changes are not applied on the next
      // update.
      FileUtil.delete(threadName(), modFile);

      invertedIndex.close();

      // True only when files were added; a run with only deletions returns false.
      if (modCount > 0)
        return true;
      else
        return false;
    }
    // With no index.mod, inversion falls back to the FileList.fst list.
    return super.prepare("FileList.fst");
  }

  private String threadName() {
    return "UpdateInversionThread";
  }
}
