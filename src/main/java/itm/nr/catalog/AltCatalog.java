package itm.nr.catalog;

import itm.nr.util.$299;
import itm.nr.util.$91;
import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

// This class represents the alternate catalog as a vector of
// Server objects.  The alternate catalog records all the
// NR servers known about on this site.


public class AltCatalog {
  

  private final static String ALT_SERVER_FILE = "Alt.srv"; // File with servers for this item
  private final static String ALT_CATALOG_FILE = new StringBuffer("etc").append('/').append("Alt.cat").toString();

  private static String cachedItem = null;
  private static Vector cachedAlternates;


  // Get the set of alternates for a given item.
  // Throws an exception if no such item exists.
  // Maintains a one-record cache to speed repeated access
  // to the most recently accessed item.

  public static Vector getAlternates(String item) throws IOException, ItemNotFoundException {
    // The cache holds one item. setAlternate and writeCatalogEntry clear it, so the next call
    // rereads both files. The cached vector itself is returned, so callers must not modify it.
    if ((cachedItem != null) && cachedItem.equals(item)) { // Return cached result if we have it
      return cachedAlternates;
    }

    // If the item doesn't exist, throw an exception
    String itemPath = $253.$925(item);
    if (itemPath == null)
      throw new ItemNotFoundException();

    // Read the list of servers for the item
    $299 server = new $299();
    // Unlike setAlternate, a failure to read this item's server file here is passed on to the
    // caller as an IOException.
    server.$1096(itemPath + '/' + ALT_SERVER_FILE);

    // Read the catalog
    Vector allAlts = readCatalog();

    // For each server in the catalog, see if it's in the list
    Vector altList = new Vector();
    for (int i = 0; i < allAlts.size(); i++) {
      $275 altServer = (($275) allAlts.elementAt(i));
      // Matches the key format setAlternate writes: the text before the colon, a colon, then the
      // port as a decimal int.
      if (server.containsKey(altServer.$1443 + ":" + altServer.$1444)) {
        altList.addElement(altServer.clone());
      }
    }

    // Update the cache and return the list
    cachedItem = item;
    cachedAlternates = altList;
    return altList;
  }


  // Change the list of alternates for a given document
  // Throws an exception if no such document exists

  public static void setAlternate(String item, String host, int port, boolean delete) throws IOException, ItemNotFoundException {
    // If the item doesn't exist, throw an exception
    String itemPath = $253.$925(item);
    if (itemPath == null)
      throw new ItemNotFoundException();

    $299 server = new $299();
    // A missing server file leaves the table empty, so the first setAlternate call for an item
    // creates the file.
    try {
      // Read the list of servers for the item, if it exists
      server.$1096(itemPath + '/' + ALT_SERVER_FILE);
    } catch (IOException e) {
      // Item alternates file doesn't exist; create it below
    }

    // Modify the servers list
    String key = host + ":" + port;
    if (delete) {
      server.remove(key);
    } else {
      // Only the key matters to readers, which test with containsKey, so the value is left empty.
      // Removing a key that is absent changes nothing.
      server.put(key, "");
    }

    // Write the new server list for this document
    server.$1097(itemPath + '/' + ALT_SERVER_FILE, "");

    // Flush the cache
    cachedItem = null;
    cachedAlternates = null;
  };

  // Return true if this server is an alternate for any item
// in the collection

  public static boolean hasAlternate(String host, int port) {
	// If the catalog cannot be read, this reports no alternate instead of an error.
	$299 catalog = new $299();
	try {
		catalog.$1096(ALT_CATALOG_FILE);
	} catch (IOException e) {
		return false;
	}
	return catalog.containsKey(host + ":" + String.valueOf(port));
  }
  
  // Read the entire alternate catalog
  // Return a vector of Server objects
  public static Vector readCatalog() throws IOException {
    $299 altCatalog = new $299();
    altCatalog.$1096(ALT_CATALOG_FILE);

    Vector altList = new Vector();
    Enumeration serverIter = altCatalog.propertyNames();
    while (serverIter.hasMoreElements()) {
      // Entries are skipped without notice when the key has no colon or a non-numeric port, or the
      // value has fewer than four fields or non-numeric numbers. Example: key a:8080 with value
      // "30 60 10 T" gives $1444=8080, $1445=30, $1446=60, $1447=10 and $1448=true.
      String key = (String) serverIter.nextElement(); // "server:port"
      $275 altServer = new $275();
      int colon = key.indexOf(':');
      if (colon >= 0) {
	altServer.$1443 = key.substring(0, colon);
	try {
	  altServer.$1444 = Integer.parseInt(key.substring(colon+1));
	} catch (NumberFormatException e) {
	  continue;
	}
	Vector fields = $91.$252(altCatalog.getProperty(key));
	try {
	  altServer.$1445 = Integer.parseInt((String) (fields.elementAt(0)));
	  altServer.$1446 = Integer.parseInt((String) (fields.elementAt(1)));
	  altServer.$1447 = Integer.parseInt((String) (fields.elementAt(2)));
	  // Only an exact "T" is true; any other fourth field reads as false.
	  if (((String) fields.elementAt(3)).equals("T"))
	    altServer.$1448 = true;
	  else altServer.$1448 = false;
	} catch (ArrayIndexOutOfBoundsException e) {
	  continue;
	} catch (NumberFormatException e) {
	  continue;
	}
	altList.addElement(altServer);
      }
    }
    return altList;

  }


  // Write a new catalog entry
  public static void writeCatalogEntry($275 altServer, boolean delete) throws IOException {
    $299 altCatalog = new $299();
    try {
      // Read the current instance of the catalog, if it exists
      altCatalog.$1096(ALT_CATALOG_FILE);
    } catch (IOException e) {
      // Catalog doesn't exist, will have to create it
    }

    // Modify the catalog
    String key = altServer.$1443 + ":" + altServer.$1444;
    // The catalog file is written only after every item's server list is updated. An IOException
    // from any item stops the method before that write, so the entry stays in the catalog.
    if (delete) {
      altCatalog.remove(key);

      // Remove alternate info for the server being deleted
      Vector items = $253.$936();
      for (int i = 0; i < items.size(); i++) {
	try {
	  setAlternate((String) (items.elementAt(i)), altServer.$1443,
			altServer.$1444, true);
	} catch (ItemNotFoundException e) {
	}
      }

    } else {
      String pauseIndicator;
      if (altServer.$1448)
	pauseIndicator = "T";
      else pauseIndicator = "F";
      // The field order must match what readCatalog parses: three ints, then T or F.
      altCatalog.put(key, altServer.$1445 + " " + altServer.$1446 + " " + altServer.$1447 + " " + pauseIndicator);
    }

    // Write the (modified) catalog
    altCatalog.$1097(ALT_CATALOG_FILE, "");

    // Flush the cache
    cachedItem = null;
    cachedAlternates = null;
  };



};
