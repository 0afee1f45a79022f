package itm.nr.admin;

import itm.nr.catalog.CatalogLocator;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:       MapAdmin
// Description: Administration commands to manage index mapping.
//----------------------------------------------------------------------

public class MapAdmin extends AdminBase
{
    /**
     * The last file map read by findFileMapping and the index it came from. Both must be non-null
     * before the cache is used.
     */
    private static String cachedIndexName;
    private static PropertyFile cachedFileMap;

    /**
     * The maps being built are static, so all MapAdmin instances share one open file map and one
     * open ext map.
     */
    private static PropertyFile fileMap;           // Holds open file mapping file
    private static PropertyFile extMap;            // Holds open ext mapping file
    private static final String FILE_MAP_NAME = "FileMap.lst";
    private static String fileMapPath;             // Path to `fileMap'
    private static String extPath;                 // Path to `extMap'

    //------------------------------------------------------------------
    // Constructor: MapAdmin
    // Description: Creates a new instance of this class.
    // Arguments:   PrintStream p -- output stream to admin client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public MapAdmin(PrintStream p)
    {
        super(p);
        super.commandTable = new Hashtable();
        super.commandTable.put("GET_MAP", new GetMap(p));
        super.commandTable.put("NEW_MAP", new NewMap(p));
        super.commandTable.put("SAVE_MAP", new SaveMap(p));
        super.commandTable.put("SET_MAP", new SetMap(p));
        super.commandTable.put("VALIDATE", new Validate(p));
        super.commandTable.put("LIST", new ListCommand(p));

        super.commandTable.put("GET_DEFAULT_EXT", new GetDefaultExt(p));
        super.commandTable.put("GET_EXT", new GetExt(p));
        super.commandTable.put("GET_PARSERS", new GetParsers(p));
        super.commandTable.put("NEW_EXT", new NewExt(p));
        super.commandTable.put("SAVE_EXT", new SaveExt(p));
        super.commandTable.put("SET_EXT", new SetExt(p));
    }


    //------------------------------------------------------------------
    // Constructor: MapAdmin
    // Description: Creates a new instance of this class.  This version
    //              bypasses the regular construction and is used as an
    //              internal helper class.
    // Arguments:   PrintStream p -- output stream to admin client
    //              int version -- a simple integer that makes this constructor
    //                             unique
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public MapAdmin(PrintStream p, int version)
    {
        // commandTable is left unset, so this instance cannot dispatch subcommands.
        super(p);
    }

    //------------------------------------------------------------------
    // Method:      openFileMap
    // Description: opens the file mapping file, creating a new one if
    //		needed, overwriting the old one if existing.
    // Arguments:   String fPath -- directory of file mapping file
    // Returns:     nothing -- but might throw IOException if permission
    //		is denied to write file
    // Comments:
    //    invalidates any previous open file mapping file.
    //------------------------------------------------------------------

    protected static void openFileMap(String fPath)
	    throws IOException
    {
	// Discards any unsaved mapping before a new one is started.
	closeFileMap();

	fileMapPath = new StringBuffer(String.valueOf(fPath)).append('/').append(FILE_MAP_NAME)
		.toString();
	// invalidate current fileMap data
	fileMap = null;
	// Clears the lookup cache so the next findFileMapping rereads from disk and does not return
	// mappings from before this rewrite.
	cachedIndexName = null;
	cachedFileMap = null;

	File f = new File(fileMapPath);
	// A missing file passes this check; only an existing read-only file is refused. The new map
	// starts empty, so a save replaces all old entries.
	if (f.exists() && f.canWrite() == false)
	    // make sure we can write/create the file
	    throw new IOException();
	fileMap = new PropertyFile();
    }

    //------------------------------------------------------------------
    // Method:      addFileMapping
    // Description: adds the given file mapping to the open file map.
    // Arguments:   String name -- the base file name
    //		String path -- the pathname of the document; backslashes
    //		are converted to forward slashes.
    // Returns:     nothing -- throws IOException if file map not open
    //------------------------------------------------------------------

    protected static void addFileMapping(String name, String path)
	    throws IOException
    {
	// openFileMap must be called first.
	if (fileMap == null) throw new IOException();

	// Example: "C:\docs\a.htm" is stored as "C:/docs/a.htm".
	path = path.replace('\\', '/');
	fileMap.put(name, path);
    }

    //------------------------------------------------------------------
    // Method:      closeFileMap
    // Description: closes any current open file map.
    // Arguments:   nothing
    // Returns:     nothing
    //------------------------------------------------------------------

    public static void closeFileMap()
    {
	fileMap = null;
    }

    //------------------------------------------------------------------
    // Method:      saveFileMap
    // Description: saves the open file map with filename fileMapPath
    // Arguments:   nothing -- but throws IOException if file map not open
    // Returns:     nothing
    //------------------------------------------------------------------

    protected static void saveFileMap() throws IOException
    {
	if (fileMap == null) throw new IOException();

	// Writes to the path chosen by the last openFileMap.
	fileMap.store(fileMapPath, "");
    }


    //------------------------------------------------------------------
    // Method:	loadFileMap
    // Description:	loads File Mapping properties from a properties file
    // Arguments:	index -- Name of the index to use
    // Returns:	FileMap -- A propertyfile with the contents of
    //			 the FileMapping file.
    //------------------------------------------------------------------

    protected PropertyFile loadFileMap(String index)
		throws IOException
    {
	/*
	 *   Optimization:    check to see if an identical file map is already
	 *                    loaded, and if so, return it.
	 *
	 */

	if ((cachedIndexName != null) &&
	    (cachedFileMap != null))
	      if (index == null || index.equals(cachedIndexName)) return cachedFileMap;

	// When the cache does not apply, FileMap.lst is read from the index directory given by the
	// catalog.
	PropertyFile fileMap = new PropertyFile();
	String filePath = CatalogLocator.findDirectory(index);

	filePath = new StringBuffer(String.valueOf(filePath)).append('/').append(FILE_MAP_NAME)
		.toString();

	fileMap.load(filePath);

	cachedIndexName = index;
	cachedFileMap = fileMap;
	return fileMap;
    }

    //------------------------------------------------------------------
    // Public Method: findFileMapping
    // Description: returns a vector containing the mapping for a given
    //    file.  It also takes care of loading the file map.
    // Arguments:    String -- name of index
    //		       String -- fully qualified file name with forward slashes
    // Return Value: Vector -- matched entry in first element, its mapping
    //                            in second element
    // Strategy:      We will open the file map file, locate the entry
    //			that is the longest prefix of the file name, and return
    //			it with its mapping.
    // Comments:	uses the cached file map.
    //------------------------------------------------------------------

    public static Vector findFileMapping(String indexName, String fileName)
	throws IOException
    {
	// Reloads when nothing is cached or a different index is named. A null index name reuses the
	// cached map, whatever index it came from.
	if ((cachedIndexName == null) || 
	    (cachedFileMap == null) ||
	    (indexName != null && !indexName.equals(cachedIndexName)))
	{
	    PropertyFile loadedMap = new PropertyFile();
	    String filePath = CatalogLocator.findDirectory(indexName);
	    filePath = new StringBuffer(String.valueOf(filePath)).append('/')
					.append(FILE_MAP_NAME).toString();
	    loadedMap.load(filePath);
	    cachedFileMap = loadedMap;
	    cachedIndexName = indexName;
	}

	// Picks the longest entry that is a prefix of fileName. Example: with entries "/docs/" and
	// "/docs/pub/", the file "/docs/pub/a.htm" matches "/docs/pub/".
	int matchLength = 0;
	String matchValue = null;
	String matchEntry = null;

	Enumeration e = cachedFileMap.propertyNames();

	while (e.hasMoreElements()) 
	{ 
	    String entryName = (String) e.nextElement(); 

	    if (fileName.startsWith(entryName) &&
		(matchEntry == null || entryName.length() > matchLength))
		{
		    matchValue = cachedFileMap.getProperty(entryName);
		    matchEntry = entryName;
		    matchLength = entryName.length();
		}
	}
	// The vector is empty when no entry matches. Otherwise it holds the entry at index 0 and its
	// mapping at index 1.
	Vector v = new Vector();
	if (matchValue != null)
	{
	    v.insertElementAt(matchEntry, 0);
	    v.insertElementAt(matchValue, 1);
	}
	return v;

    }

    //------------------------------------------------------------------
    // Method:      openExtMap
    // Method type: public static
    // Description: opens the extension mapping properties file for an index
    // Arguments:   String name - name of the index
    // Returns:	PropertyFile - extension mapping or exception
    // Exceptions:  IOException, ItemNotFoundException
    //------------------------------------------------------------------

    public static PropertyFile openExtMap(String name)
	    throws IOException, ItemNotFoundException
    {
	PropertyFile p = new PropertyFile();
	String s = CatalogLocator.findDirectory(name);
        // An unknown index is reported as ItemNotFoundException before any file is read.
        if (s == null) throw new ItemNotFoundException();
	s = new StringBuffer(s).append('/').append("Ext.lst").toString();

	p.load(s);
	return p;
    }

    //------------------------------------------------------------------
    // Method:	printFile
    // Method type:	protected
    // Description:	prints out the file, without header or footer
    // Arguments:	String name - full file name
    // Returns:		nothing - but file is printed to user
    // Exceptions:	IOException
    //------------------------------------------------------------------

    
    protected void printFile(String fileName) throws IOException
    {
	PropertyFile p = new PropertyFile();

	p.load(fileName);
	Enumeration e = p.propertyNames();

	while (e.hasMoreElements())
	{
	    String key = (String) e.nextElement();
	    String value = p.getProperty(key);
	    // Each entry is printed on its own line as: key "value".
	    sendLine(new StringBuffer(key).append(" \"").append(value).append("\"").toString());
	}
    }

    //------------------------------------------------------------------
    // Method:	openExtFile
    // Method type: protected static
    // Description:	opens the extension file for edit/creation
    // Arguments:	String -- the path of the directory to hold ext file.
    // Returns:		nothing -- might throw IOException
    //------------------------------------------------------------------

    protected static void openExtFile(String fPath) throws IOException
    {
	// Discards unsaved extension entries before a new table is started.
	closeExtFile();

	extPath = new StringBuffer(String.valueOf(fPath)).append('/').append("Ext.lst")
		.toString();
	extMap = null;

	File f = new File(extPath);
	// Same rule as for the file map: only an existing read-only file is refused.
	if (f.exists() && f.canWrite() == false)
	    // make sure we can write/create the file
	    throw new IOException();

	extMap = new PropertyFile();
    }

   //------------------------------------------------------------------
   // Method:		addExtEntry
   // Method type:	protected static
   // Description:	adds the entry to the open extension table
   // Arguments:	String -- the file's base name.
   //		String -- the information, in format that will represent
   //			the entry.
   // Returns:		nothing -- might throw IOException
   //------------------------------------------------------------------

   protected static void addExtEntry(String ext, String entry) throws IOException
   {
	// openExtFile must be called first.
	if (extMap == null)
	    throw new IOException();

	extMap.put(ext, entry);
    }

    //------------------------------------------------------------------
    // Method:		closeExtFile
    // Method type:	public static
    // Description:	closes any open extension file for edit/creation
    // Arguments:	nothing
    // Returns:		nothing
    // Exceptions:	none
    // Comments:	
    //	Note that this method doesn't throw IOException, since no access
    //  is done to the disk.   It is the save method that does that.
    //------------------------------------------------------------------

    public static void closeExtFile()
    {
	extMap = null;
    }

    //------------------------------------------------------------------
    // Method:		saveExtFile
    // Method type:	protected static
    // Description:	saves the open extension table
    // Arguments:	nothing
    // Returns:		nothing -- might throw IOException
    // Comments:	will throw exception if extMap is null, or
    //		if there are no entries.
    //------------------------------------------------------------------

    protected static void saveExtFile() throws IOException
    {
	if (extMap == null)
	    throw new IOException();

	// An empty table is refused, so this method never writes an empty Ext.lst.
	if (extMap.size() == 0) throw new IOException();

	extMap.store(extPath, "");
    }
}
