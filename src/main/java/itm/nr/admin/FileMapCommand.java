package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.ConfigProperties;
import itm.nr.util.ItemNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base class for the set of commands used to manipulate the filename-to-URL
 * mappings.
 */
public class FileMapCommand extends CommandDispatcher 
{
    private static final String MAP_FILE_NAME = "FileMap.lst";

    /**
     * The cache counts as present only when both mapCacheDir and mapCache are set. openMap()
     * clears both.
     */
    private static String mapCacheDir;
    private static ConfigProperties mapCache;

    private static ConfigProperties mapWriter;
    private static String mapPath;

    private static ConfigProperties extWriter;
    private static String extPath;

    public FileMapCommand(PrintStream out)
    {
        super(out);
        commands = new Hashtable();
        commands.put("GET_MAP", new PropertiesCommand(out));
        commands.put("NEW_MAP", new LoadMap(out));
        commands.put("SAVE_MAP", new SaveMapCommand(out));
        commands.put("SET_MAP", new SetMapCommand(out));
        commands.put("VALIDATE", new FetchUrlCommand(out));
        commands.put("LIST", new DirectoryListing(out));

        commands.put("GET_DEFAULT_EXT", new ShowExtensionsCommand(out));
        commands.put("GET_EXT", new ExtListCommand(out));
        commands.put("GET_PARSERS", new ListParsersCommand(out));
        commands.put("NEW_EXT", new LoadExtensionsCommand(out));
        commands.put("SAVE_EXT", new SaveExtensionsCommand(out));
        commands.put("SET_EXT", new SetExtensionCommand(out));
    }

    /**
     * Sets up the commands for the subclasses.
     */
    public FileMapCommand(PrintStream out, int x)
    {
        super(out);
    }


    /**
     * Prepares a new map to be written to the map file in the given
     * directory, and clears the lookup cache.
     * 
     * @param mapDir the directory holding the map file
     * @exception IOException the existing map file is not writable
     */
    protected static void openMap(String mapDir)
	throws IOException
    {
	// Drops any unsaved writer and clears the lookup cache, so the next lookup rereads the file.
	closeMap();
	mapPath = mapDir + '/' + MAP_FILE_NAME;

	mapWriter = null;

	mapCacheDir = null;
	mapCache = null;

	File existChk = new File (mapPath);

	// A missing map file is acceptable. Only an existing read-only one is rejected.
	if (existChk.exists() && ! existChk.canWrite())	// can't write or delete?
            {
                throw new IOException();			// it's a fail
            }

	mapWriter = new ConfigProperties();	// our map output object
    }


    protected static void putMapping(String urlPrefix, String directory)
	throws IOException
    {
	// putMapping and saveMap require openMap() first. closeMap() sends them back to this error.
	if (mapWriter == null)	// call out of place
            {
                throw new IOException();
            }

	// For example, "C:\docs\a" becomes "C:/docs/a".
	directory = directory.replace('\\', '/');	// use forward slashes only
	mapWriter.put(urlPrefix, directory);	// add this one
    }


    public static void closeMap()
    {
	mapWriter = null;	// kill current, buffered map
    }


    protected static void saveMap()
	throws IOException
    {
	if (mapWriter == null)	// call out of place
            {
                throw new IOException();
            }

	mapWriter.saveFile(mapPath, "");
    }


    /**
     * Returns the shared cache when it holds this index's map. Otherwise it loads a fresh map
     * from the index's directory.
     */
    protected ConfigProperties getMap(String nrindex)
	throws IOException
    {
	if (nrindex.equals(mapCacheDir) && (mapCache != null))		// cached?
            {
                return mapCache;			// we be done
            }

	ConfigProperties map = new ConfigProperties();	// construct the object

	map.loadFile(DatabaseCatalog.getPath(nrindex)
                    + '/' + MAP_FILE_NAME);	// get it into memory

	mapCacheDir = nrindex;	// cache it
	mapCache = map;

	return map;
    }


    public static Vector lookupMap(String nrindex, String url)
	throws IOException
    {
	if (!nrindex.equals(mapCacheDir) || (mapCache == null))	// not cached?
          {
            mapCacheDir = null;
            mapCache = new ConfigProperties();

            String mapPath = DatabaseCatalog.getPath(nrindex)
                + '/' + MAP_FILE_NAME;

            mapCache.loadFile(mapPath);

            mapCacheDir = nrindex;	// cache it
          }

	String bestMapping = null;
	String bestPrefix = null;
	int matchLength = 0;

	String prefx;

	Enumeration prefixes = mapCache.propertyNames();

	while (prefixes.hasMoreElements())			// walk the mapping table
          {
            prefx = (String)prefixes.nextElement();	// prefix from xlat table

            if (url.startsWith(prefx))		// matches our target url?
              {
                if (prefx.length() > matchLength)	// keep longest match
                  {
                    matchLength = prefx.length();	// keep track of length matched
                    bestMapping = mapCache.getProperty(prefx);
                    bestPrefix = prefx;
                  }
              }
          }


	Vector rslt = new Vector();

	if (bestMapping != null)
          {
            // prefix first, then its mapping
            rslt.insertElementAt(bestPrefix, 0);
            rslt.insertElementAt(bestMapping, 1);
          }

        return rslt;
    }


    // read a properties file with given nrindex name
    public static ConfigProperties readExt(String nrindex)
	throws IOException, ItemNotFoundException
    {
	ConfigProperties extensions = new ConfigProperties();

	// A null directory means the index is unknown, so ItemNotFoundException is thrown.
	String path = DatabaseCatalog.getPath(nrindex);

        if (path == null)
          throw new ItemNotFoundException();
        
        path = path + '/' + "Ext.lst";
	extensions.loadFile(path);

	return extensions;
    }


    // extract a mapping from a saved index
    protected void listMap(String rpath)
	throws IOException
    {
	ConfigProperties map = new ConfigProperties();

	// Sends one line per entry: the key, then its value in double quotes.
	map.loadFile(rpath);

	Enumeration keys = map.propertyNames();
	String key;
	String value;

	while (keys.hasMoreElements()) 
          {
            key = (String)keys.nextElement();

            value = map.getProperty(key);

            sendLine(key + " \"" + value + "\"");
          }
    }


    protected static void openExtWrite(String indexDir)
	throws IOException
    {
	closeExt();
	// The argument is used directly as the directory that holds Ext.lst.
	extPath = indexDir + '/' + "Ext.lst";

	extWriter = null;

	File existChk = new File (extPath);

	if (existChk.exists() && ! existChk.canWrite())	// can't write or delete?
            {
                throw new IOException();			// it's a fail
            }

	extWriter = new ConfigProperties();	// our Map ext->parser object
    }


    protected static void putExt(String extension, String parser)
	throws IOException
    {
	// putExt and saveExt require openExtWrite() first.
	if (extWriter == null)	// call out of place
            {
                throw new IOException();
            }

	extWriter.put(extension, parser);	// add this one
    }


    public static void closeExt()
    {
	extWriter = null;	// kill current, buffered map
    }


    protected static void saveExt()
	throws IOException
    {
	if (extWriter == null)	// call out of place
            {
                throw new IOException();
            }

	// The writer stays open after this error, so the caller can add entries and try again.
	if (extWriter.size() == 0)
            {
                throw new IOException();	// no zero-length files, please
            }

	extWriter.saveFile(extPath, "");
    }
    
}
