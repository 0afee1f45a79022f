package itm.nr.catalog;

import itm.nr.util.$24;
import itm.nr.util.$98;
import itm.nr.util.ItemNotFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

// Database utilities to manipulate the files in an index directory
 
class IndexDatabase extends $24 implements $92 {
               
  // Class variables 

  // Extensions of the index files whose sizes are reported
  private static Vector indexExtensions = new Vector();
  
  /**
   * This one cache is shared by every directory. load rereads it when it is marked stale or when a
   * different directory is asked for, so alternating between directories rereads the file each
   * time.
   */
  private static $24 info = new $24(); // Index status info
  private static boolean stale = true;    // info out of date?
  private static String loadedDir = null; // Dir that's been loaded into info
  
  // Keys to info file
  private static final String INFO_FILE_NAME = "db.inf";
  private static final String STATE_KEY = "STATE";
  private static final String DATE_KEY = "DATE";
  private static final String COMMENT_KEY = "COMMENT";
  private static final String PROGRESS_KEY = "PROGRESS";
  private static final String EXCEPTION_KEY = "EXCEPTION";
  private static final String BUILD_TYPE_KEY = "BUILD_TYPE";
  private static final String FIELD_STATUS_KEY = "FIELD_STATUS";
  private static final String UPDATE_VERSION_KEY = "UPDATE_VERSION";
  
  static {
    // getReport gives the size of "index" plus each of these extensions, e.g. index.idx.
    indexExtensions.addElement(".mv");
    indexExtensions.addElement(".idx");
    indexExtensions.addElement(".acc");
    indexExtensions.addElement(".ct");
  }
  
      
  // Copy one file to another
          
  public static void copyFile(String in, String out) throws IOException {
    FileInputStream fis  = new FileInputStream(in);
    FileOutputStream fos;
    // If the output cannot be opened, the input is closed before the error is rethrown.
    try {
      fos = new FileOutputStream(out);
    } catch (IOException e) {
      fis.close();
      throw e;
    }
    BufferedInputStream bis = new BufferedInputStream(fis);
    BufferedOutputStream bos = new BufferedOutputStream(fos);
                
          
    // Copy in to out                
                
    int blockSize = 2048;
    byte[] buf = new byte[blockSize];
    int r;
    try {
      // read returns -1 only at end of stream. A count of 0 writes nothing and the loop continues.
      while ((r = bis.read(buf, 0, blockSize)) >= 0)
      bos.write(buf, 0, r);
    } catch (IOException e) {
      buf = null;
      fis.close();
      fos.close();
      throw e;
    }
    // The flush must come before fos.close(). Closing the underlying stream directly bypasses the
    // buffer, and the last buffered bytes would be lost.
    try {
      bos.flush();
    } finally {
      buf = null;
      fis.close();
      fos.close();
    }
  }
          
          
          
  
  // Create a new database directory
  
  public static void createDatabase(String indexDir) throws IOException {
    // If directory doesn't exist, create it
    File d = new File(indexDir);
    if (!d.exists()) {
      // mkdir creates only the last path element, so the parent must already exist. An existing
      // directory is reused and its files are kept.
      if (!d.mkdir()) throw new IOException();
    }
    d = null;
    
    // Write default item info
    info = new $24();
    // The cache is replaced with defaults (state 1, update version "0") and written out. stale
    // then forces the next read to come from the file.
    info.put(STATE_KEY, String.valueOf(1));
    info.put(DATE_KEY, "");
    info.put(BUILD_TYPE_KEY,"");
    info.put(UPDATE_VERSION_KEY,"0");
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
    
    $98.$278(indexDir);
    $128.$323(indexDir);     
  }
  
  


  // Copy the files from sourceDir to destDir
  // Create destination directory if not found

  public static void copyFiles(String sourceInName, String sourceOutName, String sourceDir, String destDir)
          throws IOException {
                 
    // If directory doesn't exist, create it
    File d = new File(destDir);
    if (!d.exists()) {
      if (!d.mkdir()) throw new IOException();
    }                
    d = null;
            
      // Get list of files to copy
               
    String[] files = (new File(sourceDir)).list();
                
    // Copy each file
                
    for (int i = 0; i < files.length; i++) {
      // This skips every name beginning with a dot, not only .nfs files.
      if (!files[i].startsWith(".")) { // Don't try to copy ".nfs" files
        copyFile(sourceDir + '/' + files[i],destDir + '/' + files[i]);
      }
    }
      
    // If the copied item is in state 4, set it to state 3
    
    if (IndexDatabase.getState(destDir) == 4) {
      // A copy never stays in state 4; it is lowered to 3.
      IndexDatabase.setState(destDir,3);  
    }
      
  }     
                
        
   // Delete a directory
   // This should only be called when there are no indexes in the directory
   
   public static void deleteDirectory(String indexDir) {
     String[] files = (new File(indexDir)).list(); // List of files in the directory
                   
     // Delete each file                        
  
    for (int i = 0; i < files.length; i++) {
      // Dot files and subdirectories are left behind, so the final delete can fail. File.delete
      // reports that by returning false, which is ignored here.
      if (!files[i].startsWith(".")) { // Don't try to delete ".nfs" files
        (new File(indexDir,files[i])).delete();
      }
    }
    (new File(indexDir)).delete();                
  }
                
    
      
  // Delete the index files of the current update version
  // and reset the update version to "0"
  // Throws an exception if database info file not found
  
  public static void deleteIndexes(String indexDir) throws IOException,ItemNotFoundException {
    String[] files = (new File(indexDir)).list();
    String updateVersion = IndexDatabase.getUpdateVersion(indexDir);
    if (updateVersion != null) {
      for (int i = 0; i < files.length; i++) {
        // This is a prefix match. With version "2", index2.idx and index2.ct are deleted.
        if (files[i].startsWith("index" + updateVersion)) {
          (new File(indexDir,files[i])).delete();
        }
      }
    }
    // The version is reset even when no files matched.
    IndexDatabase.setUpdateVersion(indexDir, "0");
  }
        

  
    
  // Get the type of build type information the server provides
  // This is either "None", "CGI", "Java Viewer & CGI", or "Java Viewer & Byte Server".
  // Default is "".
  // Throws an exception if the database info file is missing.
    
  public static String getBuildType(String indexDir) throws IOException, NullPointerException {
    load(indexDir);
    String buildType = info.getProperty(BUILD_TYPE_KEY);

    // A missing, empty or whitespace-only value all come back as "".
    if (buildType == null || buildType.trim().length() == 0)
      buildType = "";
    return buildType;
  }



    
  // Get the state of the database (see $92)
  // Throws an exception if the database info file is missing.
    
  public static int getState(String indexDir) throws IOException {
    load(indexDir);
    int state = 1;
    try {
      // Integer.parseInt throws NumberFormatException on null too, so a missing key also gives
      // state 1.
      state = Integer.parseInt(info.getProperty(STATE_KEY));
    } catch (NumberFormatException e) {
      // Data in INFO file is messed up
    }
    return state;
  }


  
  // Get the field status of the database (see $92)
  // Throws an exception if the database info file is missing.
  
  public static boolean getFieldStatus(String indexDir) throws IOException {
    load(indexDir);
    boolean fieldStatus = false;
    String ps = info.getProperty(FIELD_STATUS_KEY);
    // Only an exact "T" counts; a missing key or any other value is false.
    if (ps != null && ps.equals("T")) {
      fieldStatus = true;
    }
    return fieldStatus;
  }
  
  
  // Get the update version number of the database
  // Default is "0"
  // Throws an exception if the database info file is missing.
    
  public static String getUpdateVersion(String indexDir) throws IOException {
    load(indexDir);
    String uv = info.getProperty(UPDATE_VERSION_KEY);
    if (uv == null)
      uv = "0";
    return uv;
  }

   
  // Set the update version number of the database
  // Throws an exception if the database info file is missing.
  
  public static void setUpdateVersion(String indexDir, String updateVersion) throws IOException {
    load(indexDir);
    info.put(UPDATE_VERSION_KEY, updateVersion);
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }

   
  // Get the comment from the database info file
  // Throws an exception if the database info file is missing.
    
  public static String getComment(String indexDir) throws IOException {
    load(indexDir);
    return info.getProperty(COMMENT_KEY);
  }
    

  // Set the comment in the database info file
  // Throws an exception if the database info file is missing.
    
  public static void setComment(String indexDir, String comment) throws IOException {
    load(indexDir);
    info.put(COMMENT_KEY, comment);
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }
    

  // Set the state of the database (see $92)
  // Throws an exception if the database info file is missing.
    
  public static void setState(String indexDir, int state) throws IOException {
    load(indexDir);
    info.put(STATE_KEY, String.valueOf(state));
    
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }

  
  // Set the field status of the database (see $92)
  // Throws an exception if the database info file is missing.
  
  public static void setFieldStatus(String indexDir, boolean fieldStatus) throws IOException {
    load(indexDir);
    info.put(FIELD_STATUS_KEY, (fieldStatus) ? "T" : "F");
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }

  // Set the build type for the database
  // Throws an exception if the database info file is missing.
    
  public static void setBuildType(String indexDir, String buildType) throws IOException {
    load(indexDir);
    // A value other than these four leaves the stored build type unchanged, but the file is still
    // rewritten. A null argument throws NullPointerException.
    if (buildType.equals("None")) {
	info.put(BUILD_TYPE_KEY, "None");
    }
    if (buildType.equals("CGI")) {
	info.put(BUILD_TYPE_KEY, "CGI");
    }
    if (buildType.equals("Java Viewer & CGI")) {
	info.put(BUILD_TYPE_KEY, "Java Viewer & CGI");
    }
    if (buildType.equals("Java Viewer & Byte Server")) {
	info.put(BUILD_TYPE_KEY, "Java Viewer & Byte Server");
    }
      
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }

    
  // Set the position and percent progress in the last phase
  // Throws an exception if the database info file is missing.
    
  public static void setProgress(String indexDir, int phase, int percent) throws IOException {
    load(indexDir);
    // Stored as phase:percent. For example, phase 3 at 75 gives "3:75", which getReport splits at
    // the first colon.
    info.put(PROGRESS_KEY,String.valueOf(phase)+":"+String.valueOf(percent));
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }
          
    
  // Set the text of the exception encountered during database creation
  // Throws an exception if the database info file is missing.
    
  public static void setException(String indexDir, String msg) throws IOException{
    load(indexDir);
    info.put(EXCEPTION_KEY, msg);
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }


  // Set the time of the last successful build
  // Throws an exception if the database info file is missing.
    
  public static void setDate(String indexDir, Date date) throws IOException {
    load(indexDir);
    if (date == null) {
      // A null date is stored as "". Otherwise Date.toString() text is stored.
      info.put(DATE_KEY, "");
    } else {
      info.put(DATE_KEY, date.toString());
    }
    info.$72(indexDir + '/' + INFO_FILE_NAME, "");
    stale = true;
  }                
                


  // Return a vector of quoted NAME VALUE lines describing the database,
  // including entries of the info file and the index file sizes

  public static Vector getReport(String host, String db) throws IOException {
    load(db);
    Vector outVec = new Vector();
    String sep = "\"";
    
    // load has just run and nothing was written since, so this does not reread the file.
    int state = IndexDatabase.getState(db);
    
    // Keys come in hashtable order, so the order of the report lines is not fixed.
    Enumeration e = info.propertyNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      // Only DATE is listed in every state. PROGRESS and EXCEPTION are listed only in state 1.
      // Every other key is never listed.
      if (key.equals(IndexDatabase.STATE_KEY)) {

      // Ignore state

      } else if (key.equals(IndexDatabase.COMMENT_KEY)) {

      // Ignore comment

      } else if (key.equals(IndexDatabase.DATE_KEY)) {
        outVec.addElement(sep + "Date of last build" + sep + " " + sep + info.getProperty(key,"") + sep);
    

      // Attributes listed only in state 1

      } else if (state == 1) {

        // Last completed indexing phase
        if (key.equals(IndexDatabase.PROGRESS_KEY)) {
          String s = info.getProperty(key).trim();
          if (s.length() != 0) {
            int colon = s.indexOf(':');
            // colon > 0 needs a non-empty phase. "3:75" gives a line ending in "(75%)", and it is
            // omitted when the phase text is empty.
            if (colon > 0) {
              try {
                int phase = Integer.parseInt(s.substring(0,colon));
                String percent = s.substring(colon + 1);
                String phaseStr = $98.$273(phase);
                if (phaseStr.length() != 0)
                outVec.addElement(sep + "Last completed indexing phase" + sep + " " + sep + phaseStr + " (" + percent + "%)" +sep);
              } catch (StringIndexOutOfBoundsException sioobe) {
              } catch (NumberFormatException nfe) {
              }
            }
	  }
        // Error during indexing
        } else if (key.equals(IndexDatabase.EXCEPTION_KEY)) {
          String s = info.getProperty(key).trim();
          if (s.length() != 0) {
            outVec.addElement(sep + "Error during indexing" + sep + " " +  sep + s + sep);
          }
        }
      }
    }
   
    
    // In states 3 and 4, list index file sizes 

    if (state == 3 || state == 4) {
      for (int i = 0; i < indexExtensions.size(); i++) {
        String name = "index" + (String) indexExtensions.elementAt(i);
        // File.length() returns 0 for a missing file, so absent index files are reported as size
        // 0.
        long size = (new File(db + '/' + name)).length();
        outVec.addElement(sep + "Size of " + name + sep + " " + sep + size + sep);
      }

    }

    return(outVec);
  }          
 

   
  // If database info isn't loaded, load it

  private static void load(String indexDir) throws IOException {
    // If the read throws, loadedDir and stale keep their old values, so the next call tries again.
    if (stale || !indexDir.equals(loadedDir)) {
      info.$71(indexDir + '/' + INFO_FILE_NAME);
      loadedDir = indexDir;
      stale = false;
    }
  }
}
