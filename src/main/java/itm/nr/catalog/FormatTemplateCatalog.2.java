package itm.nr.catalog;

import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;
import itm.nr.util.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides access to the HTML format template catalog.
 */
public class FormatTemplateCatalog {
  
  /** 
   * The HTML format template directory, relative to the NRS root directory.
   */
  private static final String HTML_DIR = "HTML";
  
  /**
   * The name of the format-file, relative to the index directory of an
   * NRindex.
   */
  private static final String FORMAT_LIST_FILE = "Format.lst";
  
  /**
   * Holds the default templates provided by NRS. This list will be stored
   * in new index directories as FORMAT_LIST_FILE.
   */
  private static final PropertyFile DEFAULT_TEMPLATES;
  
  // makes sure the HTML directory exists, and sets up the default template list
  static {
    // This runs once at class load. The relative path resolves against the process working
    // directory, which must be the NRS root.
    File f = new File(HTML_DIR);
    if (!f.exists()) f.mkdir();
    
    // Keys are template keywords and values are file names under HTML_DIR.
    DEFAULT_TEMPLATES = new PropertyFile();
    DEFAULT_TEMPLATES.put("SIMPLE", "simple.html");
    DEFAULT_TEMPLATES.put("EXPANDED", "expanded.html");
    DEFAULT_TEMPLATES.put("GRAPH", "graph.html");
  }
  
  /**
   * Lists the format templates currently available in the catalog.
   *
   * @return a vector containing strings with the file names
   */
  public static Vector listTemplates() {
    Vector result = new Vector();
    String[] files = (new File(HTML_DIR)).list();
    for (int i = 0; i < files.length; i++) {
      // Hidden entries (leading dot) and subdirectories are skipped. Plain file names are returned
      // in the order list() gives, which is not sorted.
      if (files[i].startsWith(".")) continue;
      if (!(new File(HTML_DIR, files[i])).isDirectory())
        result.addElement(files[i]);
    }
    return result;
  }

  /**
   * Gets the HTML format template directory, relative to the NRS root directory.
   *
   * @return the HTML format template directory
   */
  public static String getDirectory() {
    return HTML_DIR;
  }
  
  /**
   * Stores the default templates provided by NRS in a new index directory
   * as FORMAT_LIST_FILE.
   *
   * @param indexDir directory of the new NRindex
   */
  public static void saveTemplates(String indexDir) throws IOException {
    String fileName = indexDir+'/'+FORMAT_LIST_FILE;
    // Writes the shared DEFAULT_TEMPLATES table, so changes made to it through getDefaultTemplates
    // end up in new indexes.
    DEFAULT_TEMPLATES.save(fileName, "");
  }
  
  /** 
   * Gets the list of default templates delivered with NRS.
   *
   * @return the list
   */
  public static PropertyFile getDefaultTemplates() {
    // Returns the shared instance, not a copy; changing it alters the defaults for every later
    // call.
    return DEFAULT_TEMPLATES;
  }
  
  /**
   * Returns a file name of an HTML-format template. Looks the name up
   * and returns it from an index's format file. If the format file cannot
   * be read, the default templates are used instead.
   *
   * @param indexName index whose format file is searched
   * @param templateName keyword to be looked up (SIMPLE, EXPANDED, etc.)
   * @return the template's file name, or an empty string if none is set
   *
   * @exception ItemNotFoundException is thrown if the specified NR index
   * does not exist
   */
  public static String getFormatTemplate(String indexName, String templateName)
  throws ItemNotFoundException, IOException {
    // An unknown index is reported before any file is touched.
    String indexDir = NRindexCatalog.getIndexDirectory(indexName);
    if (indexDir == null) throw new ItemNotFoundException();
    // open format file (located in the index directory)
    PropertyFile formatFile = new PropertyFile();
    // A missing or unreadable Format.lst is not an error here, because the built-in defaults
    // answer instead. An unset keyword yields "" on both paths, so callers get an empty string,
    // never null.
    try { formatFile.load(indexDir + '/' + FORMAT_LIST_FILE); }
    catch (IOException e) {
      Log.log(logSource(), "Could not open format file; use default", 2);
      String result = (String)DEFAULT_TEMPLATES.get(templateName);
      if (result == null) return "";
      return result;
    }
    
    return formatFile.getProperty(templateName, "");
  }
  
  /**
   * Sets a file name in an NR index's format file. An empty file name
   * removes the entry.
   *
   * @param indexName index whose format file is modified
   * @param templateName keyword to be set (SIMPLE, EXPANDED, etc.)
   * @param fileName template file name
   *
   * @exception IOException is thrown if accessing the format file failed
   * @exception ItemNotFoundException is thrown if the specified NR index
   * or format template does not exist
   */
  public static void setFormatTemplate(String indexName, String templateName,
      String fileName) throws IOException, ItemNotFoundException {
    String indexDir = NRindexCatalog.getIndexDirectory(indexName);
    if (indexDir == null) throw new ItemNotFoundException();
    // open format file (located in the index directory)
    PropertyFile formatFile = new PropertyFile();
    // Unlike getFormatTemplate, a load failure propagates here, so nothing is saved in place of an
    // unreadable file.
    formatFile.load(indexDir + '/' + FORMAT_LIST_FILE);

    // fileName must not be null. Surrounding blanks are dropped, so a blank name removes the
    // entry.
    fileName = fileName.trim();
    if (fileName.equals("")) {
      formatFile.remove(templateName);
    }
    else {
      // make sure template exists
      File templateFile = new File(HTML_DIR, fileName);
      // A missing file or a directory is rejected before Format.lst is changed, so the file keeps
      // its old contents.
      if (!templateFile.exists() || !templateFile.isFile())
        throw new ItemNotFoundException();
      formatFile.put(templateName, fileName);
    }
    formatFile.save(indexDir + '/' + FORMAT_LIST_FILE, "");
  }
  
  /**
   * Checks whether a format template is currently in use by some NR index.
   *
   * @param fileName name of the template file
   *
   * @return true if the format template is in use, false if not
   */
  public static boolean isTemplateInUse(String fileName) {
    // search every NRindex's format file for a reference to the file
    Vector indexes = NRindexCatalog.listIndexes();
    // Indexes whose directory or format file cannot be read are skipped and never count as users.
    // Matching is exact and case-sensitive against the stored values.
    for (int i = 0; i < indexes.size(); i++) {
      Hashtable formatFile;
      try { formatFile = loadFormats((String)indexes.elementAt(i)); }
      catch (ItemNotFoundException e) { continue; }
      catch (IOException e) { continue; }

      for (Enumeration p = formatFile.elements(); p.hasMoreElements(); ) {
        String fName = (String)p.nextElement();
        if (fileName.equals(fName)) return true;
      }
    }
    return false;
  }
  
  /**
   * Loads the format file for an existing index
   *
   * @param indexName name of the existing index
   *
   * @return PropertyFile object containing the format file's name/value pairs
   *
   * @exception ItemNotFoundException is thrown if the specified NRindex
   * does not exist
   * @exception IOException is thrown if an I/O error occured while loading
   * the format file
   */
  public static PropertyFile loadFormats(String indexName)
  throws ItemNotFoundException, IOException {
    String indexDir = NRindexCatalog.getIndexDirectory(indexName);
    if (indexDir == null) throw new ItemNotFoundException();
    PropertyFile formatFile = new PropertyFile();
    // Failures propagate; no defaults are substituted, unlike in getFormatTemplate.
    formatFile.load(indexDir + '/' + FORMAT_LIST_FILE);
    
    return formatFile;
  }
  private static String logSource() {
    return "FormatTemplateCatalog";
  }
}
