/*
 * Keeps a lasting table that maps database names to paths. The table is loaded when the class
 * initialises and is written back to database/db.cat after each add, rename or remove. Each
 * per-database operation first turns the name into a path through lookupPath, then hands the work
 * on that path to the static methods of $39. Most of them throw ItemNotFoundException for an
 * unknown name, but setDatabaseDate, setDatabaseCounts and setDatabaseNote return silently. The
 * active and indexing databases are found by scanning every catalogued name for a state code, and
 * the first match is reported.
 */
package itm.nr.catalog;

import itm.nr.util.$24;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class DatabaseCatalog implements CatalogConstants
{
	/**
	 * Hides CatalogConstants.PREFIX with the same value, so an unqualified PREFIX in this class,
	 * as in withPrefix, means this field.
	 */
	public static final String PREFIX = "$";

	//	The directory that contains the database catalog
	private static final String DIRECTORY    = "database";

	//	File name for the database catalog
	private static final String CATALOG_FILE = "db.cat";

	/**
	 * Shared by every method: keys are trimmed database names and values are paths under
	 * DIRECTORY.
	 */
	private static $24 catalog = new $24( );

	/**
	 * The catalog file is read when the class loads; if that read throws IOException, the table as
	 * it stands is saved, which also creates the directory.
	 */
	static
	{
		try { catalog.$71( DIRECTORY + '/' + CATALOG_FILE ); }
		catch ( IOException e ) { saveCatalog( ); }
	}

	public static void addDatabase( String name ) throws IOException 
	{
		name = name.trim( );

		// A name already in the catalog is left alone, with no error and no call to $39.
		if ( lookupPath( name ) != null ) return;

		// For example, " My Db " is trimmed and gets the path "database/My-Db".
		String path = DIRECTORY + '/' + toFileName( name );

		$39.$114( path );

		// Reached only if $39.$114 returned normally, so an IOException from it leaves the catalog
		// unchanged.
		catalog.put( name, path );

		saveCatalog( );
	}

	public static void renameDatabase( String oldName, String newName )
		throws IOException 
	{
		newName = newName.trim( );

		// Only newName is trimmed; an unknown oldName gives a null oldPath, which is passed on to
		// $39.$126 as it is.
		String oldPath = lookupPath( oldName ),
			   newPath = DIRECTORY + '/' + toFileName( newName );

		$39.$126( oldName, newName, oldPath, newPath );

		// The entry for newName is added or overwritten, then saved, only after $39.$126 returns.
		catalog.put( newName, newPath );

		saveCatalog( );
	}

	public static void removeDatabase( String name ) throws ItemNotFoundException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		$39.$131( path );

		catalog.remove( name );

		saveCatalog( );
	}

	public static void clearDatabase( String name ) throws IOException, ItemNotFoundException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		$39.$123( path );
	}

	/**
	 * Reads the stored value, calls $39.$123 on the path as clearDatabase does, and writes back
	 * the parsed number plus one through $39.$119. For example, "5" becomes "6", and "0" or "-3"
	 * become "2". A non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	public static void incrementCounter( String name )
		throws IOException, ItemNotFoundException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		String countString = $39.$120( path );

		$39.$123( path );

		int count = Integer.parseInt( countString );

		//	counts below 1 are treated as 1 before incrementing
		if ( count < 1 ) count = 1;

		$39.$119( path, new Integer( count + 1 ).toString( ) );
	}

	public static String getDatabaseInfo( String name ) throws IOException, ItemNotFoundException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		return $39.$125( path );
	}

	public static int getDatabaseState( String name ) throws IOException, ItemNotFoundException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		return $39.$130( path );
	}

	public static boolean isFlagSet( String name ) throws IOException, ItemNotFoundException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		return $39.$115( path );
	}

	/**
	 * When no database is active, getActiveDatabase returns "" and isFlagSet looks up that name.
	 */
	public static boolean isActiveFlagSet( ) throws IOException, ItemNotFoundException 
	{ return isFlagSet( getActiveDatabase( ) ); }

	public static String getDatabaseValue( String name ) throws ItemNotFoundException, IOException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		return $39.$120( path );
	}

	public static void setDatabaseValue( String name, String value ) throws ItemNotFoundException, IOException
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		$39.$119( path, value );
	}

	public static String getDatabaseDescription( String name ) throws ItemNotFoundException, IOException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		return $39.$121( path );
	}

	public static void setDatabaseDescription( String name, String value ) throws ItemNotFoundException, IOException
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		$39.$133( path, value );
	}

	public static void setDatabaseState( String name, int value ) throws ItemNotFoundException, IOException
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		$39.$124( path, value );
	}

	public static void setDatabaseFlag( String name, boolean value ) throws ItemNotFoundException, IOException
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		$39.$117( path, value );
	}

	public static void setDatabaseOwner( String name, String value ) throws ItemNotFoundException, IOException
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		$39.$127( path, value );
	}

	/**
	 * Returns a new Vector of the names in the table's enumeration order; changing it does not
	 * change the catalog.
	 */
	public static Vector listDatabases( ) 
	{
		Vector vector = new Vector( );

		for ( Enumeration e = catalog.propertyNames( ) ; e.hasMoreElements( ) ; )
			vector.addElement( (String) e.nextElement( ) );

		return vector;
	}

	/**
	 * Every database left in STATE_INDEXING is moved back to STATE_EDIT and logged. A lookup or
	 * I/O failure for one name is ignored, so the remaining names are still checked.
	 */
	public static void fixDatabases( ) 
	{
		Vector vector = listDatabases( );

		for ( int i=0 ; i < vector.size( ) ; i++ )
		{
			String name = (String)vector.elementAt( i );

			try
			{
				if ( getDatabaseState( name ) == STATE_INDEXING )
				{
					Log.log( logName( ) + ":" + "fixDatabases",
							 "Changing state from indexing to edit for database:" + name, 2 );

					setDatabaseState( name, STATE_EDIT );
				}
			}
			catch ( ItemNotFoundException e ) {}
			catch ( IOException e ) {}
		}
	}

	/**
	 * Both return the first catalogued name in the given state, or "" when none matches.
	 */
	public static String getActiveDatabase( ) { return findDatabaseByState( STATE_ACTIVE   ); }

	public static String getIndexingDatabase( ) { return findDatabaseByState( STATE_INDEXING ); }

	public static Vector getDatabaseEntries( String name ) throws IOException, ItemNotFoundException 
	{
		String path = lookupPath( name );

		if ( path == null ) throw new ItemNotFoundException( );

		// Unlike the other calls into $39, $39.$129 receives the name as well as the path.
		return $39.$129( name, path );
	}

	/**
	 * Every method here turns a name into a path through this one method; a null name gives null
	 * without reaching the table.
	 */
	public static String lookupPath( String databaseName ) 
	{
		if ( databaseName == null ) return null;

		return catalog.getProperty( databaseName );
	}

	/**
	 * Here and in setDatabaseCounts and setDatabaseNote, an unknown name is ignored silently,
	 * while the setters above throw ItemNotFoundException.
	 */
	public static void setDatabaseDate( String name, Date date ) throws IOException 
	{
		String path = lookupPath( name );

		if ( path == null ) return;

		$39.$122( path, date );
	}

	public static void setDatabaseCounts( String name, int activeCount, int pendingCount )
		throws IOException 
	{
		String path = lookupPath( name );

		if ( path == null ) return;

		$39.$118( path, activeCount, pendingCount );
	}

	public static void setDatabaseNote( String name, String note ) throws IOException 
	{
		String path = lookupPath( name );

		if ( path == null ) return;

		$39.$132( path, note );
	}

	/**
	 * An empty name only deactivates the current database. If database is already the active one,
	 * returns false and changes nothing. Otherwise it sets the previously active database, if
	 * there is one, to STATE_INACTIVE and returns true; the state of database itself is not set
	 * here.
	 */
	public static boolean activateDatabase( String database )
		throws IOException, ItemNotFoundException 
	{
		if ( database.length( ) == 0 )
			Log.log( logName( ), "Deactivating current active database", 0 );
		else Log.log( logName( ), "Activating " + database, 0 );

		String active = getActiveDatabase( );

		// The else pairs with the inner if, so when no database is active nothing is changed.
		if ( active.length( ) > 0 )
			if ( active.equals( database ) ) return false;
			else setDatabaseState( active, STATE_INACTIVE );

		return true;
	}

	/**
	 * Makes sure DIRECTORY exists as a directory, then writes the whole table to the catalog file
	 * with an empty header comment. Failures are only logged at level 1, so callers never see
	 * them.
	 */
	private static void saveCatalog( ) 
	{
		File file = new File( DIRECTORY );

		boolean createDirectory;

		//	a plain file in place of the directory is removed
		if ( file.exists( ) )
		{
			createDirectory = !file.isDirectory( );

			if ( createDirectory ) file.delete( );
		}
		else createDirectory = true;

		// If mkdir fails, the catalog is not written at all.
		if ( createDirectory == true && !file.mkdir( ) )
		{
			Log.log( logName( ), "Unable to create database directory", 1 );

			return;
		}

		try
		{
			FileOutputStream fileOut = new FileOutputStream( DIRECTORY + '/' + CATALOG_FILE );

			catalog.save( fileOut, "" );

			fileOut.close( );
		}
		catch ( IOException e )
		{ Log.log( logName( ), "Unable to save database catalog", 1 ); }
	}

	/**
	 * Scans a fresh list of names and skips any name whose state cannot be read. For example, with
	 * A in state 3 and B in state 4, searching for STATE_ACTIVE returns "B".
	 */
	private static String findDatabaseByState( int stateToFind ) 
	{
		Vector vector = listDatabases( );

		for ( int i=0 ; i < vector.size( ) ; i++ )
			try
			{
				if ( getDatabaseState( (String)vector.elementAt( i ) ) == stateToFind )
					return (String)vector.elementAt( i );
			}
			catch ( ItemNotFoundException e ) {}
			catch ( IOException e ) {}
		
		return "";
	}

	/**
	 * Trims the name and replaces each space with '-', so "a b c" becomes "a-b-c"; other
	 * characters pass through unchanged.
	 */
	private static String toFileName( String databaseName )
	{ return databaseName.trim( ).replace( ' ', '-' ); }

	private static String logName( ) { return "DatabaseCatalog"; }

	/**
	 * For example, "orders" becomes "$orders".
	 */
	public static String withPrefix( String name )
	{ return new StringBuffer( PREFIX ).append( name ).toString( ); }
}
