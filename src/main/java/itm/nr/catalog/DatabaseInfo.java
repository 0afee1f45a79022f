package itm.nr.catalog;

import itm.nr.util.ServerHelper;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.ConfigProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the properties of a database entry
 */

class DatabaseInfo extends ConfigProperties implements CatalogConstants
{
/**
 * An internal list with index file suffixes
 */
   private static Vector INDEX_SUFFIXES = new Vector();

/**
 * Values read from information file
 */
   private static ConfigProperties info = new ConfigProperties();

/**
 * Whether the information file has to be reloaded
 */
   private static boolean dirty = true;

/**
 * The database path that corresponds to the information file read by info
 */
   private static String loadedPath;

/**
 * The database information file
 */
   private static final String INFO_FILE = "db.inf";

/**
 * The key corresponding to current database state
 */
   private static final String KEY_STATE = "STATE";

/**
 * The key corresponding to current creation date
 */
   private static final String KEY_DATE = "DATE";

/**
 * The key corresponding to comment field for database
 */
   private static final String KEY_COMMENT = "COMMENT";

/**
 * The key corresponding to string "<phase>:<completed percentage>"
 */
   private static final String KEY_PROGRESS = "PROGRESS";

/**
 * The key corresponding to a text describing exception during build, empty if none
 */
   private static final String KEY_EXCEPTION = "EXCEPTION";

/**
 * The key corresponding to the build type
 */
   private static final String KEY_BUILD_TYPE = "BUILD_TYPE";

/**
 * The key corresponding to the field status
 */
   private static final String KEY_FIELD_STATUS = "FIELD_STATUS";

/**
 * The key corresponding to the current update version
 */
   private static final String KEY_UPDATE_VERSION = "UPDATE_VERSION";

/**
 * Creates the internal list with index file suffixes
 */
   static
   {
      // Used by getSummary to report the sizes of index.mv, index.idx, index.acc and index.ct.
      INDEX_SUFFIXES.addElement( ".mv" );
      INDEX_SUFFIXES.addElement( ".idx" );
      INDEX_SUFFIXES.addElement( ".acc" );
      INDEX_SUFFIXES.addElement( ".ct" );
   }

/**
 * Copies a file to a specified location
 */
   public static void copyFile( String from, String to ) throws IOException
   {
      FileInputStream fis = new FileInputStream( from );
      FileOutputStream fos;
      try {
         // If the target cannot be opened, the source is closed before the exception is passed on.
         fos = new FileOutputStream( to );
      }
      catch( IOException e ) {
         fis.close();
         throw e;
      }
      BufferedInputStream bis = new BufferedInputStream( fis );
      BufferedOutputStream bos = new BufferedOutputStream( fos );
      int bufferLength = 2048;
      byte[] buffer = new byte[bufferLength];
      try {
         int bytesRead;
         // Copies in 2048-byte chunks until read reports end of stream with -1.
         while( (bytesRead = bis.read( buffer, 0, bufferLength )) >= 0 ) {
            bos.write( buffer, 0, bytesRead );
         }
         // The buffered bytes must be flushed before the underlying stream is closed, or the tail of
         // the file would be lost.
         bos.flush();
      }
      catch( IOException e ) {
         bis = null;
         fis.close();
         fos.close();
         throw e;
      }
      bis = null;
      fis.close();
      fos.close();
   }

/**
 * Creates a new database in the specified path
 * @exception java.io.IOException if database cannot be created
 */
   public static void createDatabase( String path ) throws IOException
   {
      File directory = new File( path );
      // An existing directory is reused. Its files stay, but the information file is overwritten.
      if( directory.exists() ) {
         // Directory already exists, no need to create a new one
      }
      else {
         boolean created = directory.mkdir();
         if( !created ) throw new IOException();
      }
      // A new database starts in state 1 (edit), with an empty date and build type and update
      // version "0".
      info = null;
      info = new ConfigProperties();
      info.put( KEY_STATE, String.valueOf( STATE_EDIT ) );
      info.put( KEY_DATE, "" );
      info.put( KEY_BUILD_TYPE, "" );
      info.put( KEY_UPDATE_VERSION, "0" );
      info.saveFile( path+'/'+INFO_FILE, "" );
      // The cache still names the previously loaded path, so marking it dirty forces the next read
      // to come from disk.
      dirty = true;
      ServerHelper.saveExtensionList( path );
      FormatTemplateCatalog.createFormatFile( path );
   }

/**
 * Makes a copy of an existing database
 */
   public static void copyDatabase( String fromName, String toName, String fromPath, String toPath ) throws IOException
   {
      File directory = new File( toPath );
      if( directory.exists() ) {
         // Directory already exists, no need to create a new one
      }
      else {
         boolean created = directory.mkdir();
         if( !created ) throw new IOException();
      }
      directory = null;
      String files[] = (new File( fromPath )).list();
      for( int i=0; i<files.length; ++i ) {
         // Hidden files are not copied. Files already in the target are overwritten.
         if( files[i].startsWith( "." ) ) continue;
         copyFile( fromPath+'/'+files[i], toPath+'/'+files[i] );
      }
      // The state is read from the copied information file.
      if( getState( toPath ) == STATE_ACTIVE ) {
         // A copy of the active database is stored as inactive
         setState( toPath, STATE_INACTIVE );
      }
   }

/**
 * Removes all files of a database and its directory.
 */
   public static void deleteDatabase( String path )
   {
      String[] files = (new File( path )).list();
      for( int i=0; i<files.length; ++i ) {
         // Hidden files are left in place. File.delete returns false for a directory that is not
         // empty, and these results are ignored.
         if( files[i].startsWith( "." ) ) continue;
         File f = new File( path, files[i] );
         f.delete();
      }
      File f = new File( path );
      f.delete();
   }

/**
 * Removes indexes associated with the database and sets update count to 0
 * @param path The path to the specified database
 */
   public static void resetIndex( String path ) throws IOException, ItemNotFoundException
   {
      String[] files = (new File( path )).list();
      String version = getUpdateVersion( path );
      if( version != null ) {
         // Deletes files named "index" followed by the current version, e.g. "index3..." for
         // version "3".
         for( int i=0; i<files.length; ++i ) {
            if( files[i].startsWith( "index" + version ) ) {
               File f = new File( path, files[i] );
               f.delete();
            }
         }
      }
      setUpdateVersion( path, "0" );
   }

/**
 * Returns the build type of the specified database
 * @param path The path of the database
 * @exception java.io.IOException if internal information file cannot be accessed
 * @exception java.lang.NullPointerException if information file is in an invalid state
 */
   public static String getBuildType( String path ) throws IOException, NullPointerException
   {
      loadInfo( path );
      String result = info.getProperty( KEY_BUILD_TYPE );
      // Both a missing and a blank build type are returned as "".
      if( result == null ) result = "";
      if( result.trim().length() == 0 ) result = "";
      return result;
   }

/**
 * Returns the state of the specified database
 * @param path The path of the database
 * @exception java.io.IOException if internal information file cannot be accessed
 */
   public static int getState( String path ) throws IOException
   {
      loadInfo( path );
      String result = info.getProperty( KEY_STATE );
      int state = STATE_EDIT;
      try {
         // A missing or non-numeric state is treated as 1 (edit). Integer.parseInt also throws
         // NumberFormatException for null.
         state = Integer.parseInt( result );
      }
      catch( NumberFormatException e ) {
      }
      return state;
   }

/**
 * Returns the field status of the specified database
 * @param path The path of the database
 * @exception java.io.IOException if internal information file cannot be accessed
 */
   public static boolean getFieldStatus( String path ) throws IOException
   {
      loadInfo( path );
      boolean result = false;
      String status = info.getProperty( KEY_FIELD_STATUS );
      // Only an exact "T" counts as true, matching what setFieldStatus writes.
      if( status != null && status.equals( "T" ) ) result = true;
      return result;
   }

/**
 * Returns the update version of the specified database
 * @param path The path of the database
 * @exception java.io.IOException if internal information file cannot be accessed
 */
   public static String getUpdateVersion( String path ) throws IOException
   {
      loadInfo( path );
      String result = info.getProperty( KEY_UPDATE_VERSION );
      // A database without a stored version reports "0".
      if( result == null ) result = "0";
      return result;
   }

/**
 * Sets the update version
 * @param path The path of the database
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setUpdateVersion( String path, String value ) throws IOException
   {
      loadInfo( path );
      info.put( KEY_UPDATE_VERSION, value );
      info.saveFile( path+'/'+INFO_FILE, "" );
      // Each setter stores the whole file and then marks the cache dirty, so the next read rereads
      // it from disk.
      dirty = true;
   }

/**
 * Returns the comment for the specified database
 * @exception java.io.IOException if internal information file cannot be accessed
 */
   public static String getComment( String path ) throws IOException
   {
      loadInfo( path );
      return info.getProperty( KEY_COMMENT );
   }

/**
 * Sets the comment for a database
 * @param path The path of the database
 * @param comment The comment to store
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setComment( String path, String comment ) throws IOException
   {
      loadInfo( path );
      info.put( KEY_COMMENT, comment );
      info.saveFile( path+'/'+INFO_FILE, "" );
      dirty = true;
   }

/**
 * Sets the state for a database
 * @param path The path of the database
 * @param state The state to store
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setState( String path, int state ) throws IOException
   {
      loadInfo( path );
      info.put( KEY_STATE, String.valueOf( state ) );
      info.saveFile( path+'/'+INFO_FILE, "" );
      dirty = true;
   }

/**
 * Sets the field status for a database
 * @param path The path of the database
 * @param status The status to store
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setFieldStatus( String path, boolean status ) throws IOException
   {
      loadInfo( path );
      info.put( KEY_FIELD_STATUS, status ? "T" : "F" );
      info.saveFile( path+'/'+INFO_FILE, "" );
      dirty = true;
   }

/**
 * Sets the build type; unknown types leave the stored value unchanged
 * @param path The path of the database
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setBuildType( String path, String type ) throws IOException
   {
      loadInfo( path );
      // Only these four exact strings are accepted. Any other type rewrites the file with the old
      // value kept.
      if( type.equals( "None" ) ) {
         info.put( KEY_BUILD_TYPE, "None" );
      }
      if( type.equals( "CGI" ) ) {
         info.put( KEY_BUILD_TYPE, "CGI" );
      }
      if( type.equals( "Java Viewer & CGI" ) ) {
         info.put( KEY_BUILD_TYPE, "Java Viewer & CGI" );
      }
      if( type.equals( "Java Viewer & Byte Server" ) ) {
         info.put( KEY_BUILD_TYPE, "Java Viewer & Byte Server" );
      }
      info.saveFile( path+'/'+INFO_FILE, "" );
      dirty = true;
   }

/**
 * Sets the current build progress
 * @param phase The number of the current phase
 * @param completed The completed percentage
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setProgress( String path, int phase, int completed ) throws IOException
   {
      loadInfo( path );
      // E.g. phase 3 at 40% is stored as "3:40", the format parsed by getSummary.
      info.put( KEY_PROGRESS, String.valueOf( phase ) + ":" + String.valueOf( completed ) );
      info.saveFile( path+'/'+INFO_FILE, "" );
      dirty = true;
   }

/**
 * Sets the exception
 * @param text The exception text to display to the user, empty if none
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setException( String path, String text ) throws IOException
   {
      loadInfo( path );
      info.put( KEY_EXCEPTION, text );
      info.saveFile( path+'/'+INFO_FILE, "" );
      dirty = true;
   }

/**
 * Sets the build date to a specified date
 * @exception java.io.IOException if information cannot be recorded
 */
   public static void setBuildDate( String path, Date date ) throws IOException
   {
      loadInfo( path );
      if( date == null ) {
         info.put( KEY_DATE, "" );
      }
      else {
         // Stored as Date.toString text. A null date stores "".
         info.put( KEY_DATE, date.toString() );
      }
      info.saveFile( path+'/'+INFO_FILE, "" );
      dirty = true;
   }

/**
 * Returns a summary of database status
 * @param name The name of the database
 * @param path The path of the database
 */
   public static Vector getSummary( String name, String path ) throws IOException
   {
      loadInfo( path );
      Vector result = new Vector();
      // Each entry is a quoted label and a quoted value separated by a space, e.g. "Date of last
      // build" "".
      String quote = String.valueOf( '\"' );
      String key;
      String value;
      String progress;
      int separator;
      int state;
      int i;
      int phase;
      String phaseName;
      String exception;
      long indexSize;
      state = getState( path );
      Enumeration listEnumeration = info.propertyNames();
      while( listEnumeration.hasMoreElements() ) {
         key = (String)listEnumeration.nextElement();
         // Only the date, progress and exception keys produce entries. State and comment are
         // always skipped, and any other key is passed over.
         if( key.equals( KEY_STATE ) ) continue;
         if( key.equals( KEY_COMMENT ) ) continue;
         if( key.equals( KEY_DATE ) ) {
            // Create data entry
            result.addElement(
               quote + "Date of last build" + quote +
               " " +
               quote + info.getProperty( key, "" ) + quote
               );
            continue;
         }
         // Progress and build errors are shown only while the database is in state 1 (edit).
         if( state == STATE_EDIT ) {
            if( key.equals( KEY_PROGRESS ) ) {
               // Create data entry
               progress = info.getProperty( key ).trim();
               if( progress.length() != 0 ) {
                  separator = progress.indexOf( ':' );
                  // "3:40" gives phase 3 and value "40". A missing separator, or one at index 0,
                  // is skipped.
                  if( separator > 0 ) {
                     try {
                        phase = Integer.parseInt( progress.substring( 0, separator ) );
                        value = progress.substring( separator + 1 );
                        phaseName = ServerHelper.getPhaseName( phase );
                        // Phases for which ServerHelper gives an empty name are not listed.
                        if( phaseName.length() != 0 ) {
                           result.addElement(
                              quote + "Last completed indexing phase" + quote +
                              " " +
                              quote + phaseName + " (" + value + "%)" + quote
                              );
                        }
                     }
                     catch( StringIndexOutOfBoundsException e ) {
                        // Ignore--data not available
                     }
                     catch( NumberFormatException e ) {
                        // Ignore--data not available
                     }
                  }
               }
               continue;
            }
            if( key.equals( KEY_EXCEPTION ) ) {
               // Write information if there is an exception in information file
               exception = info.getProperty( key ).trim();
               if( exception.length() != 0 ) {
                  result.addElement(
                     quote + "Error during indexing" + quote +
                     " " +
                     quote + exception + quote
                     );
               }
            }
         }
      }
      // Index sizes are listed for states 3 and 4. A missing index file reports 0, since
      // File.length returns 0 for it.
      if( (state == STATE_INACTIVE) || (state == STATE_ACTIVE) ) {
         // Add information about current indexes
         for( i=0; i<INDEX_SUFFIXES.size(); ++i ) {
            key = "index" + (String)INDEX_SUFFIXES.elementAt( i );
            indexSize = (new File( path+'/'+key )).length();
            result.addElement(
               quote + "Size of " + key + quote +
               " " +
               quote + indexSize + quote
               );
         }
      }
      return result;
   }

// Private operations

/**
 * Loads the information file of the specified database unless it is already loaded
 */
   private static void loadInfo( String path ) throws IOException
   {
      // The path must not be null. If load throws, the cache stays marked dirty, so the next call
      // tries again.
      if( dirty || !path.equals( loadedPath ) ) {
         // Reload information file
         dirty = true;
         info.clear();
         info.loadFile( path+'/'+INFO_FILE );
         loadedPath = path;
         dirty = false;
      }
   }
}
