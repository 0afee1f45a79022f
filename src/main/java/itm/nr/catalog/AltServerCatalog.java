package itm.nr.catalog;

import itm.nr.util.ItemNotFoundException;
import itm.nr.util.ConfigProperties;
import itm.nr.util.Tokenizer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides methods to access the Alt.srv file found in an NRindex dir (this
 * file lists the cooperating servers of an NRindex) and the Alt.cat catalog.
 */
public class AltServerCatalog {
  
  /**
   * The name of the alternate server file, relative to an NRindex's
   * directory
   */
  private static final String ALT_SERVER_FILE = "Alt.srv";
  
  /**
   * The path of the alternate server catalog, relative to the NRS root
   * directory
   */
  private static final String ALT_CATALOG_FILE =
    new StringBuffer("etc").append('/').
    append("Alt.cat").toString();
  
  /**
   * The name of the last index accessed by a call to getAltServers.
   */
  private static String cachedCatalog = null;
  
  /**
   * Caches the alternate servers returned by the last call to getAltServers.
   * Cleared whenever an alternate server list or the catalog is changed.
   */
  private static Vector cachedServers;
  
  /**
   * Reads an index's alternate servers. When getAltServers is called
   * multiple times in a row for the same index, only the first call actually
   * results in access to disk.
   *
   * @param indexName name of an active NRindex
   *
   * @return a Vector containing the AltServer descriptors for the index's
   * alternate servers
   *
   * @exception ItemNotFoundException is thrown if the specified NRindex
   * is not active
   * @exception IOException is thrown if an I/O error occurred while reading
   * the alternate server lists
   */
  public static Vector getAltServers(String indexName)
  throws IOException, ItemNotFoundException {
    // was the last call issued for the same index?
    if ((cachedCatalog != null) && cachedCatalog.equals(indexName))
      return cachedServers;

    // Reached only on a cache miss. The cache holds one index, and hits return the same Vector
    // instance, so callers share it.
    String indexDir = DatabaseCatalog.getPath(indexName);
    if (indexDir == null) throw new ItemNotFoundException();
    // open Alt.srv file
    ConfigProperties htab = new ConfigProperties();
    // Load failures propagate here, whereas setAltServer ignores them and starts from an empty
    // list.
    htab.loadFile(new StringBuffer(indexDir).append('/').
      append(ALT_SERVER_FILE).toString());
    
    // Alt.srv only names host:port keys, and the parameters come from Alt.cat. Entries missing
    // from the catalog are dropped, while disabled servers are kept.
    Vector altServers = readAltServers();
    Vector result = new Vector();
    for (int i = 0; i < altServers.size(); i++) {
      AltServer server = (AltServer)altServers.elementAt(i);
      // Order follows the enumeration order of Alt.cat, not of Alt.srv.
      if (htab.containsKey(new StringBuffer(server.host).append(':').append(server.port).
          toString())) result.addElement(server.clone());
    }
    // cache the result
    cachedCatalog = indexName;
    return cachedServers = result;
  }
  
  /**
   * Adds / removes an alternate server from the alternate servers of an NRindex.
   *
   * @param indexName the name of the existing NRindex to configure
   * @param host IP address or hostname of the alternate server
   * @param port port to connect to
   * @param remove if true, the specified server is removed from the list.
   * If false, it is added (or modified, if it exists already).
   *
   * @exception IOException is thrown if an I/O error occurred while saving
   * the alternate server list
   * @exception ItemNotFoundException is thrown if the specified NRindex
   * is not active
   */
  public static void setAltServer(String indexName, String host, int port,
      boolean remove) throws IOException, ItemNotFoundException {
    String indexDir = DatabaseCatalog.getPath(indexName);
    if (indexDir == null) throw new ItemNotFoundException();
    // open Alt.srv file
    ConfigProperties htab = new ConfigProperties();
    // An unreadable Alt.srv is treated as empty, so the first add starts from an empty list.
    try { htab.loadFile(new StringBuffer(indexDir).
      append('/').append(ALT_SERVER_FILE).
      toString()); } catch (IOException e) {}
    // Same key form as Alt.cat: host "a" and port 80 give "a:80". Values stay empty because only
    // the key's presence counts.
    String key = new StringBuffer(String.valueOf(host)).append(':').append(port).toString();
    // Removing an absent key still rewrites the file and clears the cache.
    if (remove) htab.remove(key);
    else htab.put(key, "");
    htab.saveFile(new StringBuffer(indexDir).append('/').
      append(ALT_SERVER_FILE).toString(), "");
    // clear the getAltServers cache
    cachedCatalog = null;
    cachedServers = null;
  }
  
  /**
   * Checks whether a host/port combination is defined as an alternate
   * server (by means of the Alt.cat file). Note that it is not checked
   * whether the alternate server is currently enabled or not.
   *
   * @param host IP address of hostname
   * @param port port
   *
   * @return true if the alternate server is defined
   */
  public static boolean isAltServer(String host, int port) {
    ConfigProperties catalog = new ConfigProperties();
    // An unreadable catalog means no server counts as defined.
    try { catalog.loadFile(ALT_CATALOG_FILE); }
    catch (IOException e) { return false; }
    return catalog.containsKey(new StringBuffer(String.valueOf(host)).append(':').
      append(String.valueOf(port)).toString());
  }
  
  /**
   * Retrieves the list of available alternate servers. No caching is
   * done. Usually, the getAltServers method should be sufficient.
   *
   * @return a vector containing all defined alternate servers. The fields
   * of the AltServer object contain the alternate server's parameters, and
   * its enabled flag.
   *
   * @exception IOException is thrown if accessing the Alt.cat file failed
   */
  public static Vector readAltServers() throws IOException {
    Vector result = new Vector();
    ConfigProperties catalog = new ConfigProperties();
    // Unlike isAltServer, a load failure propagates here.
    catalog.loadFile(ALT_CATALOG_FILE);
    for (Enumeration p = catalog.propertyNames(); p.hasMoreElements(); ) {
      String key = (String)p.nextElement();
      AltServer altServer = new AltServer();
      // The key is split at its first ':'. Keys without one, or with a non-numeric port part, are
      // skipped.
      int x = key.indexOf(':');
      if (x < 0) continue;
      altServer.host = key.substring(0, x);
      try { altServer.port = Integer.parseInt(key.substring(x+1)); }
      catch (NumberFormatException e) { continue; }
      // read server's options from catalog value
      String value = catalog.getProperty(key);
      // The value holds the connect, read and watchdog timeouts followed by T or F, e.g. "10 30 60
      // T". Only exactly "T" enables the server. Entries with fewer than four tokens or with
      // non-numeric timeouts are skipped.
      Vector tokens = Tokenizer.tokenize(value);
      try {
        altServer.connectTimeout = Integer.parseInt((String)tokens.elementAt(0));
        altServer.readTimeout = Integer.parseInt((String)tokens.elementAt(1));
        altServer.watchdogTimeout = Integer.parseInt((String)tokens.elementAt(2));
        String s = (String)tokens.elementAt(3);
        if (s.equals("T")) altServer.enabled = true;
        else altServer.enabled = false;
      }
      catch (ArrayIndexOutOfBoundsException e) { continue; }
      catch (NumberFormatException e) { continue; }
      result.addElement(altServer);
    }
    return result;
  }
  
  /**
   * Adds a server to the catalog or updates an existing entry.
   *
   * @param altServer AltServer object containing the server's parameters
   * @param remove if true, the specified server is deleted from the
   * catalog and from the alternate server lists of all NRindex dirs
   *
   * @exception IOException is thrown if an error occurred while accessing
   * the catalog
   */
  public static void saveAltServer(AltServer altServer, boolean remove)
  throws IOException {
    ConfigProperties catalog = new ConfigProperties();
    // A missing or unreadable catalog starts empty, so the first save builds it from scratch.
    try { catalog.loadFile(ALT_CATALOG_FILE); } catch (IOException e) {}
    String key = new StringBuffer(String.valueOf(altServer.host)).append(':').
      append(String.valueOf(altServer.port)).toString();
    if (remove) {
      catalog.remove(key);
      // remove the server from every NRindex's list as well
      Vector indexes = DatabaseCatalog.listNames();
      // Removal cascades into every NRindex's Alt.srv, and unresolvable indexes are skipped. An
      // IOException from any index aborts before the catalog is saved.
      for (int i = 0; i < indexes.size(); i++) {
        try { setAltServer((String)indexes.elementAt(i), altServer.host,
          altServer.port, true); }
        catch (ItemNotFoundException e) {}
      }
    }
    else {
    	// Writes the format readAltServers parses: timeouts 10, 30 and 60 with enabled set give
    	// "10 30 60 T".
    	String timeouts = new StringBuffer(String.valueOf(altServer.connectTimeout)).
					append(" ").append(String.valueOf(altServer.readTimeout)).append(" ").
					append(String.valueOf(altServer.watchdogTimeout)).toString();
      String enabled = "F";
      if (altServer.enabled) enabled = "T";
      catalog.put(key, new StringBuffer(timeouts).append(" ").append(enabled).toString());
      
    }
    catalog.saveFile(ALT_CATALOG_FILE, "");
    // clear the getAltServers cache
    cachedCatalog = null;
    cachedServers = null;
  }
}
