package itm.nr.catalog;

import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;
import itm.nr.util.ConfigProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class maintains a catalog of available databases.
 */

public class DatabaseCatalog implements CatalogConstants
{
/**
 * The prefix for database attributes
 */
   public static final String PREFIX = "$";

/**
 * The directory containing the databases
 */
   private static final String DATABASE_DIR = "database";

/**
 * The database catalog file
 */
   private static final String CATALOG_FILE = "db.cat";

/**
 * The list of installed databases
 */
   private static ConfigProperties catalog = new ConfigProperties();

/**
 * Loads the database catalog file
 */
   static
   {
      // A catalog file that cannot be read leaves the in-memory catalog as it is and writes it
      // out, so the database directory and catalog file exist for later runs.
      try {
         catalog.loadFile( DATABASE_DIR+'/'+CATALOG_FILE );
      }
      catch( java.io.IOException e ) {
         saveCatalog();
      }
   }

// Session operations

/**
 * Creates a new named database
 */
   public static void addDatabase( String name ) throws IOException
   {
      // Names are stored trimmed, so " Sales" and "Sales" are the same entry. A name that is
      // already catalogued returns without touching the disk.
      name = name.trim();
      if( getPath( name ) != null ) return; // database already exists
      // The directory is derived from the name, e.g. "Sales Data" becomes "database/Sales-Data".
      String path = DATABASE_DIR+'/'+toDirectoryName( name );
      // The database is created on disk before it is recorded. If creation throws, the catalog
      // stays unchanged.
      DatabaseInfo.createDatabase( path );
      catalog.put( name, path );
      saveCatalog();
   }

/**
 * Makes a copy of an existing database
 */
   public static void copyDatabase( String from, String to ) throws IOException
   {
      // Only the target name is trimmed. An existing catalog entry with the same name is replaced
      // by the copy's path.
      to = to.trim();
      String from_path = getPath( from );
      String to_path = DATABASE_DIR+'/'+toDirectoryName( to );
      DatabaseInfo.copyDatabase( from, to, from_path, to_path );
      catalog.put( to, to_path );
      saveCatalog();
   }

/**
 * Renames a database: its directory moves to the one the new name gives
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 */
   public static void renameDatabase( String from, String to ) throws IOException, ItemNotFoundException
   {
      to = to.trim();
      String from_path = getPath( from );
      if( from_path == null ) throw new ItemNotFoundException();
      String to_path = DATABASE_DIR+'/'+toDirectoryName( to );
      if( !new File( from_path ).renameTo( new File( to_path ) ) ) throw new IOException();
      catalog.remove( from );
      catalog.put( to, to_path );
      saveCatalog();
   }

/**
 * Removes a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 */
   public static void removeDatabase( String name ) throws ItemNotFoundException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      // Files are deleted before the entry is removed, and the catalog is saved only after both
      // steps.
      DatabaseInfo.deleteDatabase( path );
      catalog.remove( name );
      saveCatalog();
   }

/**
 * Resets the index update counter for a database.
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 */
   public static void resetIndex( String name ) throws IOException, ItemNotFoundException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      DatabaseInfo.resetIndex( path );
   }

/**
 * Increments the index update counter for an existing database.
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 */
   public static void incrementUpdateVersion( String name ) throws IOException, ItemNotFoundException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      // The version must be read before resetIndex, because resetIndex deletes the index files
      // carrying this version and stores "0".
      String version_string = DatabaseInfo.getUpdateVersion( path );
      DatabaseInfo.resetIndex( path );
      int version = Integer.parseInt( version_string );
      // Versions below 1 are raised to 1, so the stored result is at least 2, e.g. "0" becomes "2"
      // and "5" becomes "6".
      if( version < 1 ) version = 1;
      DatabaseInfo.setUpdateVersion( path, new Integer( version + 1 ).toString() );
   }

/**
 * Returns the type of build for a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if information cannot be obtained
 */
   public static String getBuildType( String name ) throws IOException, ItemNotFoundException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      return DatabaseInfo.getBuildType( path );
   }

/**
 * Returns the current state of a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if information format is incorrect
 */
   public static int getState( String name ) throws IOException, ItemNotFoundException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      return DatabaseInfo.getState( path );
   }

/**
 * Returns field status for a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if information format is incorrect
 */
   public static boolean getFieldStatus( String name ) throws IOException, ItemNotFoundException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      return DatabaseInfo.getFieldStatus( path );
   }

/**
 * Returns field status for the active database
 */
   public static boolean hasActiveFieldStatus() throws IOException, ItemNotFoundException
   {
      // With no database in state 4 the name is empty. Unless the catalog holds an empty key, this
      // throws ItemNotFoundException.
      return getFieldStatus( getActiveName() );
   }

/**
 * Returns the update count of the database with the specified name
 */
   public static String getUpdateVersion( String name ) throws ItemNotFoundException, IOException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      return DatabaseInfo.getUpdateVersion( path );
   }

/**
 * Sets the update count of the database with the specified name
 */
   public static void setUpdateVersion( String name, String value ) throws ItemNotFoundException, IOException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      DatabaseInfo.setUpdateVersion( path, value );
   }

/**
 * Returns the current comment for a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if information cannot be obtained
 */
   public static String getComment( String name ) throws ItemNotFoundException, IOException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      return DatabaseInfo.getComment( path );
   }

/**
 * Sets the build type for a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if information cannot be obtained
 */
   public static void setBuildType( String name, String buildType ) throws ItemNotFoundException, IOException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      DatabaseInfo.setBuildType( path, buildType );
   }

/**
 * Sets the state for a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if new state cannot be recorded
 */
   public static void setState( String name, int state ) throws ItemNotFoundException, IOException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      DatabaseInfo.setState( path, state );
   }

/**
 * Sets the field status for a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if new status cannot be recorded
 */
   public static void setFieldStatus( String name, boolean status ) throws ItemNotFoundException, IOException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      DatabaseInfo.setFieldStatus( path, status );
   }

/**
 * Sets the comment for a database
 * @exception itm.nr.util.ItemNotFoundException if the specified database does not exist
 * @exception java.io.IOException if information cannot be obtained
 */
   public static void setComment( String name, String comment ) throws ItemNotFoundException, IOException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      DatabaseInfo.setComment( path, comment );
   }

/**
 * Returns a list with installed databases
 */
   public static java.util.Vector listNames()
   {
      Vector result = new Vector();
      // Names come in the catalog's enumeration order. That order decides which database
      // findFirstWithState reports first.
      Enumeration e = catalog.propertyNames();
      while( e.hasMoreElements() ) {
         result.addElement( (String)e.nextElement() );
      }
      return result;
   }

/**
 * Sets all incorrect states of all installed databases
 */
   public static void fixDatabases()
   {
      // Any database still recorded in state 2 (indexing) is put back to state 1 (edit). A
      // database whose state cannot be read is skipped and causes no error.
      Vector names = listNames();
      String name;
      for( int i=0; i<names.size(); ++i ) {
         name = (String)names.elementAt( i );
         try {
            if( getState( name ) == STATE_INDEXING ) {
               Log.log( logName()+":"+"fixDatabases",
                  "Changing state from indexing to edit for database:"+name,
                  2 );
                  setState( name, STATE_EDIT );
            }
         }
         catch( ItemNotFoundException e ) {
            continue;
         }
         catch( IOException e ) {
            continue;
         }
      }
   }

/**
 * Returns the current active database
 */
   public static String getActiveName()
   {
      // State 4 marks the active database. The result is "" when none has it.
      return findFirstWithState( STATE_ACTIVE );
   }

/**
 * Returns the current indexing database
 */
   public static String getIndexingName()
   {
      // State 2 marks the database being indexed. The result is "" when none has it.
      return findFirstWithState( STATE_INDEXING );
   }

/**
 * Returns a summary of database status
 * @param name The name of the database
 */
   public static Vector getSummary( String name ) throws IOException, ItemNotFoundException
   {
      String path = getPath( name );
      if( path == null ) throw new ItemNotFoundException();
      return DatabaseInfo.getSummary( name, path );
   }

/**
 * Returns the path for a named database
 */
   public static String getPath( String name )
   {
      // A null name is reported as not installed rather than looked up.
      if( name == null ) return null;
      return catalog.getProperty( name );
   }

/**
 * Sets the build date for a database
 */
   public static void setBuildDate( String name, Date date ) throws IOException
   {
      String path = getPath( name );
      // Unlike the setters above, the build-progress setters silently ignore a name that is not in
      // the catalog.
      if( path == null ) return; // database not installed
      DatabaseInfo.setBuildDate( path, date );
   }

/**
 * Sets the current build progress for a database
 * @param phase The number of the current phase
 * @param completed Completed percentage
 */
   public static void setProgress( String name, int phase, int completed ) throws IOException
   {
      String path = getPath( name );
      if( path == null ) return; // database not installed
      DatabaseInfo.setProgress( path, phase, completed );
   }

/**
 * Sets the text describing last exception during build process
 */
   public static void setException( String name, String text ) throws IOException
   {
      String path = getPath( name );
      if( path == null ) return; // database not installed
      DatabaseInfo.setException( path, text );
   }

/**
 * Activates the database given by name
 * @return True if new database was activated; false otherwise
 */
   public static boolean activate( String name ) throws IOException, ItemNotFoundException
   {
      // An empty name only deactivates the current database. A null name throws
      // NullPointerException here.
      if( name.length() == 0 ) {
         Log.log( logName(), "Deactivating current active database", 0 );
      }
      else {
         Log.log( logName(), "Activating "+name, 0 );
      }
      String active = getActiveName();
      // Returns false when the requested database is already active. Otherwise the active one
      // moves to state 3 (inactive).
      if( active.length() > 0 ) {
         if( active.equals( name ) ) return false; // already activated
         setState( active, STATE_INACTIVE ); // previously active database becomes inactive
      }
      return true; // activation succeeded
   }

/**
 * Prefixes database name
 */
   public static String prefixed( String name )
   {
      // E.g. "sales" becomes "$sales".
      return PREFIX+name;
   }

// Private operations

/**
 * Saves the catalog list to persistent storage
 */
   private static void saveCatalog()
   {
      File db_dir = new File( DATABASE_DIR );
      boolean create = false;
      // A plain file occupying the directory name is deleted and replaced by a directory. mkdir
      // creates one level relative to the working directory.
      if( db_dir.exists() ) {
         if( !db_dir.isDirectory() ) {
            db_dir.delete();
            create = true;
         }
      }
      else {
         create = true;
      }
      if( create ) {
         if( !db_dir.mkdir() ) {
            // If the directory cannot be made, the catalog is not written and the failure is only
            // logged.
            Log.log( logName(), "Unable to create database directory", 1 );
            return;
         }
      }
      FileOutputStream out;
      try {
         out = new FileOutputStream( DATABASE_DIR+'/'+CATALOG_FILE );
         catalog.save( out, "" );
         out.close();
      }
      catch( IOException e ) {
         // Save failures are only logged. Callers keep running with the in-memory catalog.
         Log.log( logName(), "Unable to save database catalog", 1 );
      }
   }

/**
 * Returns the first named database with the specified state.
 * @param state Specifies which state to look for
 * @return The name of the first database to have the specified state, or an empty string if not found
 */
   private static String findFirstWithState( int state )
   {
      // Databases whose state cannot be read are skipped. The search stops at the first match.
      Vector names = listNames();
      for( int i=0; i<names.size(); ++i ) {
         try {
            if( getState( (String)names.elementAt( i ) ) == state ) {
               return (String)names.elementAt( i );
            }
         }
         catch( ItemNotFoundException e ) {
            continue;
         }
         catch( IOException e ) {
            continue;
         }
      }
      return ""; // not found
   }

/**
 * Returns a directory name that corresponds to the name of a database
 */
   private static String toDirectoryName( String name )
   {
      // Only spaces are replaced, e.g. " Sales Data " becomes "Sales-Data".
      return name.trim().replace( ' ', '-' );
   }

/**
 * Returns the LOG_NAME for this class
 */
   private static String logName()
   {
      return "DatabaseCatalog";
   }

}
