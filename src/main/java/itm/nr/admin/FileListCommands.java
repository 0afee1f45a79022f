package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.parse.DocumentReader;
import itm.nr.parse.SourceConstants;
import itm.nr.url.UrlEncoder;
import itm.nr.util.Tokenizer;
import itm.nr.util.ConfigProperties;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines protocol commands for dealing with the list file used by NRCPURL.
 */
public class FileListCommands extends CommandDispatcher implements SourceConstants, IndexFileNames {
  private static Hashtable TYPE_CODES = new Hashtable(); // Maps type keys to type codes
  private static Hashtable SUB_TYPE_CODES = new Hashtable(); // Maps subtype keys to
                                                               // subtype codes

  static { 
    // Populate type code mapping tables
    TYPE_CODES.put("A", new Integer(0));
    TYPE_CODES.put("D", new Integer(5));
    TYPE_CODES.put("H", new Integer(1));
    TYPE_CODES.put("T", new Integer(2));
    TYPE_CODES.put("P", new Integer(3));
    TYPE_CODES.put("S", new Integer(4));
    SUB_TYPE_CODES.put("P", new Integer(1));
    SUB_TYPE_CODES.put("D", new Integer(3));
  } //-- end of class static initializer

  /** Name of the list file */
  protected static String listFileName;

  /** <code>FileOutputStream</code> for list file */
  protected static FileOutputStream listFileStream;

  /** <code>PrintStream</code> for list file */
  protected static PrintStream listWriter;

  /** Current number of entries in output file */
  private static int entryCount;

  /** Directory for catalog */
  private static String catalogDir;

  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public FileListCommands(PrintStream out) {
    super(out);

    commands = new Hashtable();
    commands.put("GET", new ListFileListCommand(out));
    commands.put("NEW", new LoadFileListCommand(out));
    commands.put("SAVE", new SaveUrlsCommand(out));
    commands.put("SET", new SetUrlCommand(out));
  } // constructor

  /**
   * Constructor that registers no commands.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public FileListCommands(PrintStream out, int unused) {
    super(out);
  } // constructor

  /**
   * Starts writing a new temporary list file in the given catalog directory.
   * 
   * @param catalogDirectory
   *          the catalog directory
   */
  protected static void beginWrite(String catalogDirectory) throws IOException {
    deleteTempFile(); // Deletes old file if it was not saved
    catalogDir = catalogDirectory;
    listWriter = null; // In case of exception
    listFileStream = null; // In case of exception
    entryCount = 0;
    File listFile = new File(catalogDir + '/' + listFileName);
    if (listFile.exists() && !listFile.canWrite())
      throw new IOException();
    listFile = new File(catalogDir + '/' + "FileList.lst");
    if (listFile.exists() && !listFile.canWrite())
      throw new IOException();
    listFileStream = new FileOutputStream(catalogDir + '/'
        + "FileList.tmp");
    listWriter = new PrintStream(listFileStream);
  } //-- end of method beginWrite

  /**
   * Writes one entry to the temporary list file.
   */
  protected static void writeEntry(String weighting, String url,
      String typeKey, String subTypeKey, String format) throws IOException {
    if (listWriter == null)
      throw new IOException();
    listWriter.println(weighting + ' ' + url + ' ' + typeKey + ' '
        + subTypeKey + ' ' + format);
    entryCount++;
  } //-- end of method writeEntry

  /**
   * Deletes the temporary file (if one exists) to reset this command class.
   */
  public static void deleteTempFile() {
    if (listWriter == null)
      return;
    listWriter.close();
    listWriter = null;
    listFileStream = null;
    (new File(catalogDir + '/' + "FileList.tmp")).delete();
  } //-- end of method deleteTempFile

  /**
   * Closes the temporary list file and moves it in place of the list file.
   */
  protected static void finishWrite() throws IOException {
    if (listWriter == null)
      throw new IOException();
    listWriter.close();
    try {
      listFileStream.close();
    } catch (IOException e) {
    }
    listWriter = null;
    listFileStream = null;
    if (entryCount == 0) { // Delete list files if no entries left
      File oldListFile = new File(catalogDir + '/' + listFileName);
      if (oldListFile.exists() && !oldListFile.delete())
        throw new IOException();
      if (!(new File(catalogDir + '/' + "FileList.tmp")).delete())
        throw new IOException();
    } else {
      entryCount = 0;
      File listFile = new File(catalogDir + '/' + listFileName);
      if (listFile.exists() && !listFile.delete())
        throw new IOException();
      if (!(new File(catalogDir + '/' + "FileList.tmp"))
          .renameTo(listFile))
        throw new IOException();
    } //-- end if
   } //-- end of method finishWrite

  /**
   * Returns the type code for a type key string. Throws
   * <code>ItemNotFoundException</code> if type key is unknown.
   */
  public static int typeCode(String typeKey)
      throws ItemNotFoundException {
    Integer typeCode;
    typeCode = (Integer) TYPE_CODES.get(typeKey);
    if (typeCode == null)
      throw new ItemNotFoundException();
    else
      return typeCode.intValue();
  } //-- end of method typeCode

  /**
   * Returns the subtype code for a subtype key string. Throws
   * <code>ItemNotFoundException</code> if subtype key is unknown.
   */
  public static int subTypeCode(String subTypeKey)
      throws ItemNotFoundException {
    Integer subTypeCode;
    subTypeCode = (Integer) SUB_TYPE_CODES.get(subTypeKey);
    if (subTypeCode == null)
      throw new ItemNotFoundException();
    else
      return subTypeCode.intValue();
  } //-- end of method subTypeCode

  /**
   * Converts the catalog's FileList.int file into a list file with the given
   * name, writing one line for each file that can be parsed.
   * 
   * @param catalog
   *          name of the NR catalog
   * @param outFileName
   *          name of the file to write the result in
   */
  public static void convertFileList(String catalog, String outFileName)
      throws IOException, ItemNotFoundException {
    String catalogDir = DatabaseCatalog.getPath(catalog);
    if (catalogDir == null)
      throw new ItemNotFoundException();
    FileInputStream inFile = new FileInputStream(catalogDir + '/'
        + "FileList.int");
    FileOutputStream outFile;
    try {
      outFile = new FileOutputStream(catalogDir + '/' + outFileName);
    } catch (IOException err) {
      try {
        inFile.close();
      } catch (IOException closeErr) {
      } //-- end try
      throw err;
    } //-- end try
    DataInputStream in = new DataInputStream(inFile);
    PrintStream out = new PrintStream(outFile);
    String line;
    Vector fields;
    int fileType;
    int subType;
    ConfigProperties extensions;
    try {
      extensions = FileMapCommand.readExt(catalog);
      while ((line = in.readLine()) != null) {
        fields = Tokenizer.tokenize(line);
        if (fields == null)
          continue;
        if (fields.size() != 5)
          continue;
        try {
          fileType = typeCode((String) fields.elementAt(2));
          subType = subTypeCode((String) fields.elementAt(3));
        } catch (ItemNotFoundException err) {
          continue;
        } //-- end try
        if (((String) fields.elementAt(0)).equals("T")) {
          writeUrlEntries(catalog, out, (String) fields.elementAt(1), subType,
              extensions);
          continue;
        } //-- end if
        if (parserForFile((String) fields.elementAt(1), extensions) != null)
          out.println(fields.elementAt(1) + " " + fileType + " " + subType);
      } //-- end while
    } finally {
      try {
        inFile.close();
        outFile.close();
      } catch (IOException err) {
      }; //-- end try
    } //-- end finally
  } //-- end of method convertFileList

  /**
   * Determines whether the given string is a key for a known type.
   * 
   * @param typeKey
   *          a type key string
   * @return <code>true</code> iff typeKey is a known type key
   */
  protected static boolean isTypeKey(String typeKey) {
    if (TYPE_CODES.get(typeKey) == null)
      return false;
    else
      return true;
  } //-- end of method isTypeKey

  /**
   * Determines whether the given string is a key for a known subtype.
   * 
   * @param subTypeKey
   *          a subtype key string
   * @return <code>true</code> iff subTypeKey is a known subtype key
   */
  protected static boolean isSubTypeKey(String subTypeKey) {
    if (SUB_TYPE_CODES.get(subTypeKey) == null)
      return false;
    else
      return true;
  } //-- end of method isSubTypeKey

  /**
   * Writes data about each file found recursively in the given directory.
   * 
   * @param catalog
   *          name of the NR catalog
   * @param out
   *          where to write the entries
   * @param url
   *          a URL
   * @param subTypeCode
   *          the subtype code to assign to the files
   * @param extensions
   *          a ConfigProperties computed for the catalog
   */
  private static void writeUrlEntries(String catalog, PrintStream out,
      String url, int subTypeCode, ConfigProperties extensions) {
    url = UrlEncoder.decode(url);
    if (url.endsWith("|"))
      url += '/';
    Vector urlParts;
    try {
      urlParts = FileMapCommand.lookupMap(catalog, url);
    } catch (IOException err) {
      Log.log(logSource(), "(1) Unable to get URL-file mapping for " + url, 2);
      return;
    } //-- end try
    if (urlParts.size() != 2) {
      Log.log(logSource(), "(2) Unable to get URL-file mapping for " + url, 2);
      return;
    } //-- end if
    String mappedURL = (String) urlParts.elementAt(0);
    String mappedLocation = (String) urlParts.elementAt(1);
    if (!mappedLocation.endsWith(String.valueOf('/')))
      mappedLocation += '/';
    String localPath = url.substring(mappedURL.length());
    String fileName = mappedLocation + localPath;
    File dir;
    for (int i = 0; i < 2; i++) { // try with and without trailing dot
      if (i == 1)
        fileName += ".";
      dir = new File(fileName);
      if (dir.exists() && dir.isDirectory()) {
        String[] children = dir.list();
        if (children == null)
          continue;
        File child;
        for (int j = 0; j < children.length; j++) { // recursively process children
          child = new File(dir, children[j]);
          if (children[j].startsWith("."))
            continue;
          if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
          String childURL = url + '/' + children[j];
          childURL = UrlEncoder.encode(childURL);
          if (child.isDirectory()) {
            writeUrlEntries(catalog, out, childURL, subTypeCode, extensions);
          } else {
            String parser = parserForFile(children[j], extensions);
            if (parser == null)
              continue;
            out.println(childURL + " " + parser + " " + subTypeCode);
          } //-- end if
        } //-- end for
        return;
      } //-- end if
    } //-- end for
  } //-- end of method writeUrlEntries

  /**
   * Returns the parser to use with the given file.
   * 
   * @param fileName
   *          the name of the file to parse
   * @param extensions
   *          ConfigProperties computed for the catalog to which the file should
   *          be added
   * @return the parser to use, or null if the file cannot be parsed
   */
  private static String parserForFile(String fileName,
      ConfigProperties extensions) {
    Enumeration extensionKeys = extensions.propertyNames();
    String extension;
    while (extensionKeys.hasMoreElements()) { // Find right extension
      extension = (String) extensionKeys.nextElement();
      if (fileName.toLowerCase().endsWith(extension.toLowerCase())) {
        Integer id;
        id = (Integer) DocumentReader.getTypeCodes().get(
            extensions.getProperty(extension));
        if (id == null) {
          Log.log(logSource(), "Extension file specifies an unknown parser", 1);
          return null;
        } else
          return String.valueOf(id.intValue());
      } //-- end if
     } //-- end while
    return null;
  } //-- end of method parserForFile

  /**
   * Gets this class's name for use with logs.
   * 
   * @return this class's name
   */
  private static String logSource() {
    return "NRCPURL";
  } //-- end of method logSource

} //-- end of class FileListCommands
