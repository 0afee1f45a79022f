package itm.nr.util;

import itm.nr.url.UrlEncoder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static holder for the server configuration file. Each raw property value is split by Tokenizer.tokenize:
 * element 1 serves as its keyword and element 3 as its value. Getters fall back to fixed defaults
 * when a key is missing. Setters only stage edits, and nothing reaches the file until commit runs.
 */
public class Config {

  public static final String OPTION_G = "G";
  public static final String OPTION_A = "A";
  public static final String OPTION_H = "H";
  public static final String OPTION_M = "M";
  public static final String OPTION_F = "F";

  public static final String OPTION_NONE = "None";
  public static final String OPTION_CGI = "CGI";
  public static final String OPTION_JAVA_VIEWER_CGI = "Java Viewer & CGI";
  public static final String OPTION_JAVA_VIEWER_BYTE_SERVER = "Java Viewer & Byte Server";

  private static final String KEY_PORT_ADMIN
                  = "PORT_ADMIN";
  private static final String KEY_PORT_SEARCH 
                  = "PORT_SEARCH";
  private static final String KEY_SEARCH_APPLET_PORT_HTTP 
                  = "SEARCH_APPLET_PORT_HTTP";
  private static final String KEY_SEARCH_RESULTS_PORT_HTTP
                  = "SEARCH_RESULTS_PORT_HTTP";
  private static final String KEY_DOCUMENTS_PORT_HTTP
                  = "DOCUMENTS_PORT_HTTP";
  private static final String KEY_NRSERVLET_PORT_HTTP
                  = "NRSERVLET_PORT_HTTP";
  private static final String KEY_TEMP_HTML_DIR 
                  = "TEMP_HTML_DIR";
  private static final String KEY_TEMP_HTML_URL 
                  = "TEMP_HTML_URL";
  private static final String KEY_CD_PATH 
                  = "CD_PATH";
  private static final String KEY_DOC_ROOT 
                  = "DOC_ROOT";
  private static final String KEY_NO_RESULT_URL = "NO_RESULT_URL";
  private static final String KEY_FONT_FACE = "FONT_FACE";
  private static final String KEY_FONT_COLOR = "FONT_COLOR";
  private static final String KEY_FONT_SIZE_REL = "FONT_SIZE_REL";
  private static final String KEY_ACCENT_TAG = "ACCENT_TAG";
  private static final String KEY_HIGHLIGHT = "HIGHLIGHT";
  private static final String KEY_FILE_SIZE_HIGHLIGHT = "FILE_SIZE_HIGHLIGHT";
  private static final String KEY_HOST_NAME = "HOST_NAME";

  /**
   * Keeps the raw, unsplit lines so commit can rebuild and rewrite them. values holds only the
   * extracted element.
   */
  private static ConfigProperties properties = new ConfigProperties();

  /**
   * Hashtable of key -> value pairs of the configuration file.
   */
  private static Hashtable values = new Hashtable();

  /**
   * The names of the key elements of the configuration file, as used by the
   * ConfigProperties class.
   */
  private static Hashtable nameByKeyword = new Hashtable();
  
  /**
   * Hashtable of any values that are to be written to the configuration file.
   */
  private static Hashtable pendingValues = new Hashtable();

  /**
   * The file path and name of the configuration file.
   */
  private static String filePath;

  /**
   * This is set only after every property is indexed, so a load that throws leaves it false and
   * can be retried.
   */
  private static boolean loaded = false;

  /**
   * Relative location of the expire file from the server root.
   */
  private static final String EXPIRE_PAGE_PATH = '/'
          + "expire.html";

  /**
   * Method to load the configuration file values into memory.
   * 
   * @param fName
   *          the name of the file to load
   * @throws IOException
   */
  public static void load(String fName)
          throws IOException {

    // Only the first call loads. Later calls return at once, even when given another file name.
    if (loaded) return;

    filePath = fName;

    properties.loadFile(filePath);

    Enumeration e = properties.propertyNames();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      // values is keyed by property name, while nameByKeyword maps element 1 back to that name.
      // Setters and commit rely on both maps.
      Vector v = Tokenizer.tokenize(properties.getProperty(name));
      nameByKeyword.put(v.elementAt(1), name);
      // A port set by a= or s= before the load is kept.
      if (values.get(name) == null) values.put(name, v.elementAt(3));
    }

    loaded = true;
  }

  /**
   * Returns null for a key the loaded file did not define.
   */
  private static String getRaw(String key) {
    return (String) values.get(key);
  }
  /**
   * Gets the value of the {@link KEY_PORT_ADMIN} configuration option. <dt>
   * <b>Default:</b></dt> <dd>
   * 6020</dd>
   * 
   * @return the value as above
   */

  public static int getAdminPort() {
    try {
      // Integer.parseInt throws NumberFormatException on null, so a missing key reaches the
      // default the same way a non-numeric value does. Every int getter below relies on this.
      return Integer.parseInt(getRaw(KEY_PORT_ADMIN));
    }
    catch (NumberFormatException e) {
      return 6020;
    }
  }

  /**
   * Gets the value of the {@link KEY_SEARCH_APPLET_PORT_HTTP} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 6015</dd>
   * 
   * @return the value as above
   */
  public static int getSearchAppletPortHttp() {
    try {
      return Integer.parseInt(getRaw(KEY_SEARCH_APPLET_PORT_HTTP));
    }
    catch (NumberFormatException e) {
      return 6015;
    }
  }

  /**
   * Gets the value of the {@link KEY_SEARCH_RESULTS_PORT_HTTP} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 6016</dd>
   * 
   * @return the value as above
   */
  public static int getSearchResultsPortHttp() {
    try {
      return Integer.parseInt(getRaw(KEY_SEARCH_RESULTS_PORT_HTTP));
    }
    catch (NumberFormatException e) {
      return 6016;
    }
  }

  /**
   * Gets the value of the {@link KEY_DOCUMENTS_PORT_HTTP} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 6017</dd>
   * 
   * @return the value as above
   */
  public static int getDocumentsPortHttp() {
    try {
      return Integer.parseInt(getRaw(KEY_DOCUMENTS_PORT_HTTP));
    }
    catch (NumberFormatException e) {
      return 6017;
    }
  }

  /**
   * Gets the value of the {@link KEY_NRSERVLET_PORT_HTTP} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 6018</dd>
   * 
   * @return the value as above
   */
  public static int getNrServletPortHttp() {
    try {
      return Integer.parseInt(getRaw(KEY_NRSERVLET_PORT_HTTP));
    }
    catch (NumberFormatException e) {
      return 6018;
    }
  }

  /**
   * Gets the value of the {@link KEY_PORT_SEARCH} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 6010</dd>
   * 
   * @return the value as above
   */
  public static int getSearchPort() {

    try {
      return Integer.parseInt(getRaw(KEY_PORT_SEARCH));
    }
    catch (NumberFormatException e) {
      return 6010;
    }
  }

  /**
   * Gets the value of the {@link KEY_TEMP_HTML_DIR} configuration option. <dt>
   * <b>Default:</b></dt> <dd> none</dd>
   * 
   * @return the value as above
   */
  public static String getTempHtmlDir()
          throws IOException {
    String s = getRaw(KEY_TEMP_HTML_DIR);
    // There is no default here, so callers must handle the IOException when the key is absent.
    if (s == null) throw new IOException(KEY_TEMP_HTML_DIR + " not specified");
    // Only one trailing '/' is removed, so "tmp//" becomes "tmp/".
    if (s.endsWith("/")) return s.substring(0, s.length() - 1);
    return s;
  }

  /**
   * Gets the value of the {@link KEY_DOC_ROOT} configuration option. <dt> <b>
   * Default:</b></dt> <dd> html</dd>
   * 
   * @return the value as above
   */
  public static String getDocRoot() {

    String docroot = getRaw(KEY_DOC_ROOT);
    // A missing DOC_ROOT gives the relative path "html".
    if (docroot == null) return "html";

    return docroot;
  }

  public static String getFontSizeRel() {

    String fontSizeRel = getRaw(KEY_FONT_SIZE_REL);
    // The default is signed, like the values setFontSizeRel stores.
    if (fontSizeRel == null) return "+2";

    return fontSizeRel;
  }

  /**
   * Gets the value of the {@link KEY_FONT_COLOR} configuration option. <dt>
   * <b>Default:</b></dt> <dd> RED</dd>
   * 
   * @return the value as above
   */
  public static String getFontColor() {
    String fontColor = getRaw(KEY_FONT_COLOR);
    if (fontColor == null) return "RED";

    return fontColor;
  }

  /**
   * Gets the value of the {@link KEY_FONT_FACE} configuration option. <dt> <b>
   * Default:</b></dt> <dd> HELVETICA</dd>
   * 
   * @return the value as above
   */
  public static String getFontFace() {

    String fontFace = getRaw(KEY_FONT_FACE);
    if (fontFace == null) return "HELVETICA";

    return fontFace;
  }

  /**
   * Gets the value of the {@link KEY_ACCENT_TAG} configuration option. <dt>
   * <b>Default:</b></dt> <dd> FONT</dd>
   * 
   * @return the value as above
   */
  public static String getAccentTag() {
    String accentTag = getRaw(KEY_ACCENT_TAG);
    if (accentTag == null) return "FONT";

    return accentTag;
  }

  /**
   * Gets the value of the {@link KEY_FILE_SIZE_HIGHLIGHT} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 100K</dd>
   * 
   * @return the value as above
   */
  public static int getFileSizeHighlight() {
    try {
      return Integer.parseInt(getRaw(KEY_FILE_SIZE_HIGHLIGHT));
    }
    catch (NumberFormatException e) {
      // 100 * 1024 = 102400.
      return 100 * 1024;
    }
  }

  public static String getExpireUrl()
          throws IOException {

    return getTempHtmlUrl() + '/' + "expire.html";

  }

  /**
   * Gets the value of the {@link KEY_TEMP_HTML_URL} configuration option. <dt>
   * <b>Default:</b></dt> <dd> none</dd>
   * 
   * @return the value as above
   */
  public static String getTempHtmlUrl()
          throws IOException {

    String s = getRaw(KEY_TEMP_HTML_URL);
    if (s == null) throw new IOException(KEY_TEMP_HTML_URL + " not specified");
    // Only one trailing '/' is removed, which keeps getExpireUrl from producing a doubled slash.
    if (s.endsWith("/")) return s.substring(0, s.length() - 1);
    return s;
  }

  /**
   * Gets the value of the {@link KEY_MAX_SORTED} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 200</dd>
   * 
   * @return the value as above
   */
  public static int getMaxSorted() {
    String key = "MAX_SORTED";

    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 200;
    }
  }

  /**
   * Gets the value of the {@link KEY_MAX_NOT_SORTED} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 999</dd>
   * 
   * @return the value as above
   */
  public static int getMaxNotSorted() {

    String key = "MAX_NOT_SORTED";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 999;
    }
  }

  /**
   * Gets the value of the {@link KEY_HITS_PER_PAGE} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 10</dd>
   * 
   * @return the value as above
   */
  public static int getHitsPerPage() {

    String key = "HITS_PER_PAGE";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 10;
    }
  }

  public static int getSegmentExtractionMaxFileSize() {

    String key = "SEGMENT_EXTRACTION_MAX_FILE_SIZE";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 50000;
    }
  }

  public static int getSegmentExtractionMaxSegmentSize() {

    String key = "SEGMENT_EXTRACTION_MAX_SEGMENT_SIZE";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 1024;
    }
  }

  /**
   * Gets the value of the {@link KEY_MAX_PERMCON} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 10</dd>
   * 
   * @return the value as above
   */
  public static int getMaxPermConnect() {
    String key = "MAX_PERM_CONNECT";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 10;
    }
  }

  /**
   * Gets the value of the {@link KEY_MAX_CONNECT} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 50</dd>
   * 
   * @return the value as above
   */
  public static int getMaxConnect() {
    String key = "MAX_CONNECT";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 50;
    }
  }

  /**
   * Gets the value of the {@link KEY_WAKEUP_MINUTES} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 60 (one hour)</dd>
   * 
   * @return the value as above
   */
  public static int getWakeUpMinutes() {
    String key = "WAKE_UP_MINUTES";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 60;
    }
  }

  /**
   * Gets the value of the {@link KEY_EXPIRY_MINUTES} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 1440 (one day)</dd>
   * 
   * @return the value as above
   */
  public static long getExpiryMinutes() {
    String key = "EXPIRY_MINUTES";
    try {
      // Parsed as an int and then widened to long. A value outside the int range fails to parse
      // and falls back to the default.
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      // 60 * 24 = 1440 minutes.
      return 60 * 24;
    }
  }

  /**
   * Gets the value of the {@link KEY_ADMCONTIMEOUTSECS} configuration option.
   * <dt> <b>Default:</b></dt> <dd> 120 (two minutes)</dd>
   * 
   * @return the value as above
   */
  public static int getAdminConnTimeoutSecs() {
    String key = "ADMIN_CONN_TIMEOUT_SECS";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 60 * 2;
    }
  }

  /**
   * Gets the value of the {@link KEY_IS_CASCADE} configuration option. <dt>
   * <b>Default:</b></dt> <dd> false</dd>
   * 
   * @return true if cascaded attribute frames are to be used otherwise false
   */
  public static boolean isCascade() {
    String key = "CASCADE";
    String s = getRaw(key);
    // Only "T" in either case counts as true. "true", "yes" and "1" all read as false, and the
    // other boolean getters use the same rule.
    if (s != null) return s.equalsIgnoreCase("T");
    return false;
  }

  /**
   * Gets the value of the {@link KEY_HIGHLIGHT} configuration option. <dt>
   * <b>Default:</b></dt> <dd> false</dd>
   * 
   * @return true results are highlighted otherwise false
   */
  public static boolean isHighlight() {
    String key = "HIGHLIGHT";
    String s = getRaw(key);
    if (s != null) return s.equalsIgnoreCase("T");
    return false;
  }

  /**
   * Gets the value of the {@link KEY_FIELDS_ARE_CONTENT} configuration option.
   * <dt> <b>Default:</b></dt> <dd> false</dd>
   * 
   * @return true if field matches should also match content otherwise false
   */
  public static boolean isFieldsAreContent() {
    String key = "FIELDS_ARE_CONTENT";
    String s = getRaw(key);
    if (s != null) return s.equalsIgnoreCase("T");
    return false;
  }

  /**
   * Gets the value of the {@link KEY_NO_RESULT_URL} configuration option. <dt>
   * <b>Default:</b></dt> <dd> http://your-domain-name/you-have-a-bad-Server.cfg
   * </dd>
   * 
   * @return the value as above
   */
  public static String getNoResultUrl() {
    String key = "NO_RESULT_URL";
    String s = getRaw(key);
    if (s == null) return "http:" + '/' + '/' + "your-domain-name" + '/'
            + "you-have-a-bad-Server.cfg";
    return s;
  }

  /**
   * Gets the value of the {@link KEY_OLD_URL_PREFIX} configuration option. <dt>
   * <b>Default:</b></dt> <dd> an empty String</dd>
   * 
   * @return the value as above
   */
  public static String getOldUrlPrefix() {
    String key = "OLD_URL_PREFIX";
    String s = getRaw(key);
    if (s == null) return "";
    return s;
  }

  /**
   * Gets the value of the {@link KEY_CD_PATH} configuration option. <dt>
   * <b>Default:</b></dt> <dd> an empty String</dd>
   * 
   * @return the value as above
   */
  public static String getCdPath() {
    String s = getRaw(KEY_CD_PATH);
    // An empty CD path makes getNewUrlPrefix return the prefix as stored.
    if (s == null) return "";
    return s;
  }

  /**
   * Gets the value of the {@link KEY_NEW_URL_PREFIX} configuration option.
   * <dt> <b>Default:</b></dt> <dd> an empty String</dd>
   * 
   * @return the value as above
   */
  public static String getNewUrlPrefix() {
    String key = "NEW_URL_PREFIX";
    String s = getRaw(key);
    if (s == null) return "";

    String cdPath = getCdPath();
    // When the CD path is empty or the prefix has no '?', the prefix is returned as stored and
    // UrlEncoder.encode is not applied.
    if (cdPath.length() == 0) {
      return s;
    }

    // the first '?' in the prefix is replaced by the CD path, with ':' written as '|'
    int qMark = s.indexOf('?');
    if (qMark < 0) {
      return s;
    }
    cdPath = cdPath.replace(':', '|');
    return UrlEncoder.encode(s.substring(0, qMark) + cdPath + s.substring(qMark + 1));
  }

  /**
   * Gets the value of the {@link KEY_APPLET_CODE_BASE} configuration option.
   * <dt> <b>Default:</b></dt> <dd> &quot;http://&quot; + [host's name]</dd>
   * 
   * @return the value as above
   */
  public static String getAppletCodeBase() {
    String key = "APPLET_CODE_BASE";
    String s = getRaw(key);
    // Without the key, the local host name builds the default. If the host cannot be resolved, the
    // result is an empty string.
    if (s == null) try {
      return "http:" + '/' + '/'
              + InetAddress.getLocalHost().getHostName();
    }
    catch (java.net.UnknownHostException e) {
      return "";
    }
    return s;
  }

  /**
   * Collects the values of all loaded properties whose first character
   * matches the specified type.
   * 
   * @param typeString
   *          the type character to match.
   * @return the values as a Vector.
   */
  public static Vector getValuesOfType(String typeString) {

    Vector v = new Vector();
    Enumeration e = properties.propertyNames();

    while (e.hasMoreElements()) {

      String name = (String) e.nextElement();
      String propVal = properties.getProperty(name).trim();

      // Compares only the first character of the trimmed raw value and keeps the text from the
      // third character on, trimmed. For example, "G  x" gives "x".
      if (propVal.substring(0, 1).equals(typeString)) {
        v.addElement(propVal.substring(2).trim());
      }
    }
    return v;
  }

  public static void setPending(String keyword, String value)
          throws ItemNotFoundException {
    // Unlike the typed setters, this rejects a keyword that load did not see. Pending edits are
    // keyed by keyword, not by property name.
    if (nameByKeyword.get(keyword) == null) {
      throw new ItemNotFoundException();
    }

    pendingValues.put(keyword, value);
  }

  /**
   * Method to set a pending edit to the {@link KEY_PORT_ADMIN} value.
   * 
   * @param v
   *          the value
   */
  public static void setAdminPort(int v) {
    // findName turns the property name into its keyword, which is the key commit looks up. It
    // returns "" when no property has that name.
    // Before the load there is no keyword to stage under: the getter alone sees the value.
    if (loaded) pendingValues.put(findName(KEY_PORT_ADMIN), String.valueOf(v));
    values.put(KEY_PORT_ADMIN, String.valueOf(v));
  }

  /**
   * Method to set a pending edit to the {@link KEY_PORT_SEARCH} value.
   * 
   * @param v
   *          the value
   */
  public static void setSearchPort(int v) {
    // Before the load there is no keyword to stage under: the getter alone sees the value.
    if (loaded) pendingValues.put(findName(KEY_PORT_SEARCH), String.valueOf(v));
    values.put(KEY_PORT_SEARCH, String.valueOf(v));
  }

  /**
   * Method to set a pending edit to the {@link KEY_TEMP_HTML_DIR} value.
   * 
   * @param v
   *          the value
   */
  public static void setTempHtmlDir(String v) {
    pendingValues.put(findName(KEY_TEMP_HTML_DIR), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_NO_RESULT_URL} value.
   * 
   * @param v
   *          the value
   */
  public static void setNoResultUrl(String v) {
    pendingValues.put(findName("NO_RESULT_URL"), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_TEMP_HTML_URL} value.
   * 
   * @param v
   *          the value
   */
  public static void setTempHtmlUrl(String v) {
    pendingValues.put(findName(KEY_TEMP_HTML_URL), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_CD_PATH} value.
   * 
   * @param v
   *          the value
   */
  public static void setCdPath(String v) {
    pendingValues.put(findName("CD_PATH"), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_FONT_SIZE_REL} value.
   * 
   * @param v
   *          the value
   */
  public static void setFontSizeRel(String v) {
    // A value without a leading '-' or '+' gets '+' prepended, so "2" is stored as "+2", matching
    // the signed form of the default.
    if (!v.startsWith("-") && !v.startsWith("+")) v = "+" + v;
    pendingValues.put(findName(KEY_FONT_SIZE_REL), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_FONT_COLOR} value.
   * 
   * @param v
   *          the value
   */
  public static void setFontColor(String v) {
    pendingValues.put(findName(KEY_FONT_COLOR), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_FONT_FACE} value.
   * 
   * @param v
   *          the value
   */
  public static void setFontFace(String v) {
    pendingValues.put(findName(KEY_FONT_FACE), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_ACCENT_TAG} value.
   * 
   * @param v
   *          the value
   */
  public static void setAccentTag(String v) {
    pendingValues.put(findName(KEY_ACCENT_TAG), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_HIGHLIGHT} value.
   * 
   * @param v
   *          the value
   */
  public static void setHighlight(String v) {
    pendingValues.put(findName(KEY_HIGHLIGHT), v);
  }

  /**
   * Method to set a pending edit to the {@link KEY_FILE_SIZE_HIGHLIGHT} value.
   * 
   * @param v
   *          the value
   */
  public static void setFileSizeHighlight(int v) {
    pendingValues.put(findName(KEY_FILE_SIZE_HIGHLIGHT), String.valueOf(v));
  }

  /**
   * Method to write any values staged for editing.
   * 
   * @throws IOException
   */
  public static void commit()
          throws IOException {

    // Each staged edit re-splits the stored raw line, replaces element 3 with the new value, and
    // rebuilds the whole line from every element.
    Enumeration e = pendingValues.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String k = (String) nameByKeyword.get(key);
      if (k == null) continue;
      Vector v = Tokenizer.tokenize(properties.getProperty(k));
      String nv = (String) pendingValues.get(key);
      v.setElementAt(nv, 3);
      String newVal = "";
      for (int i = 0; i < v.size(); i++) {
        String s = (String) v.elementAt(i);
        // Elements containing a space, and empty elements, are written in double quotes. For
        // example, My Dir becomes "My Dir", and an empty element becomes "".
        if (s.indexOf(' ') >= 0 || s.equals("")) {
          s = '"' + s + '"';
        }
        // Elements are joined by single spaces. The leading space from the first element is
        // removed by trim below.
        newVal += ' ' + s;
      }

      properties.put(k, newVal.trim());
      // values is updated as well, so getters see the edit without a reload.
      values.put(k, nv);
    }

    pendingValues.clear();

    // The file is written last, after the in-memory maps and the pending table have already been
    // updated. The header passed is empty.
    properties.saveFile(filePath, "");
  }

  /**
   * Checks the settings the server needs to start: the temporary HTML directory and its URL.
   * 
   * @throws IOException when one is missing
   */
  public static void validate()
          throws IOException {
    getTempHtmlDir();
    getTempHtmlUrl();
  }

  /**
   * Gets the value of the {@link KEY_LOG_EVENT} configuration option. <dt>
   * <b>Default:</b></dt> <dd> false</dd>
   * 
   * @return the value as above
   */
  public static boolean isLogEvent() {
    String key = "LOG_EVENT";
    String s = getRaw(key);
    if (s != null) return s.equalsIgnoreCase("T");
    return false;
  }

  /**
   * Gets the value of the {@link KEY_SEARCHERS_MIN} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 5</dd>
   * 
   * @return the value as above
   */
  public static int getSearchersMin() {
    String key = "SEARCHERS_MIN";
    int searchersMin;

    try {
      searchersMin = Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 5;
    }
    // Zero and negative counts also fall back to 5, not just missing or malformed ones.
    if (searchersMin <= 0) return 5;
    return searchersMin;
  }

  /**
   * Gets the value of the {@link KEY_SEARCHERS_MAX} configuration option. <dt>
   * <b>Default:</b></dt> <dd> 10</dd>
   * 
   * @return the value as above
   */
  public static int getSearchersMax() {
    String key = "SEARCHERS_MAX";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 10;
    }
  }

  /**
   * Gets the value of the {@link KEY_SEARCHERS_MAX_WAIT_MS} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 5000</dd>
   * 
   * @return the value as above
   */
  public static int getSearchersMaxWaitMs() {
    String key = "SEARCHERS_MAX_WAIT_MS";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 5000;
    }
  }

  /**
   * Gets the value of the {@link KEY_SEARCHERS_MIN_WAIT_MS} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 250</dd>
   * 
   * @return the value as above
   */
  public static int getSearchersMinWaitMs() {
    String key = "SEARCHERS_MIN_WAIT_MS";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 250;
    }
  }

  /**
   * Gets the value of the {@link KEY_PAGE_ON_DEMAND} configuration
   * option. <dt> <b>Default:</b></dt> <dd> None</dd>
   * 
   * @return the value as above
   */
  public static String getPageOnDemand() {
    String key = "PAGE_ON_DEMAND";
    String s = getRaw(key);
    if (s == null) return OPTION_NONE;
    return s;
  }

  /**
   * Gets the value of the {@link KEY_PAG_ON_DEMAND_CGI_PATH}
   * configuration option. <dt> <b> Default:</b></dt> <dd> an empty String</dd>
   * 
   * @return the value as above
   */
  public static String getPageOnDemandCgiPath() {
    String s = getRaw("PAGE_ON_DEMAND_CGI_PATH");
    if (s == null) return "";
    return s;
  }

  /**
   * Gets the value of the {@link KEY_PAGE_ON_DEMAND_SERVLET_PORT} configuration
   * option. <dt> <b>Default:</b></dt> <dd> 7020</dd>
   * 
   * @return the value as above
   */
  public static int getPageOnDemandServletPort() {
    String s = getRaw("PAGE_ON_DEMAND_SERVLET_PORT");
    try {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      return 7020;
    }
  }

  public static int getUdmveCount() {
    String key = "UDMVE_COUNT";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 4;
    }
  }

  public static int getUdmveLength() {
    String key = "UDMVE_LENGTH";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 80;
    }
  }

  public static int getContentLength() {
    String key = "CONTENT_LENGTH";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 120;
    }
  }

  /**
   * Gets the value of the {@link KEY_MV_SEARCH_BYTES} configuration option.
   * <dt> <b>Default:</b></dt> <dd> 255</dd>
   * 
   * @return the value as above
   */
  public static int getMvSearchBytes() {
    String key = "MV_SEARCH_BYTES";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 255;
    }
  }

  public static int getCacheSize() {
    String key = "CACHE_SIZE";
    try {
      return Integer.parseInt(getRaw(key));
    }
    catch (NumberFormatException e) {
      return 2000000;
    }
  }
  
  /**
   * Gets the value of the {@link KEY_PDF_PAGING} configuration option.
   * <dt> <b>Default:</b></dt> <dd> false</dd>
   * 
   * @return the value as above
   */
  public static boolean isPdfPaging() {
    String key = "PDF_PAGING";
    String s = getRaw(key);
    if (s != null) return s.equalsIgnoreCase("T");
    return false;
  }

  /**
   * Most characters of visible text a parser keeps for a document (INITIAL_SIZE, default 10000).
   */
  public static int getInitialSize() {
    try {
      return Integer.parseInt(getRaw("INITIAL_SIZE"));
    }
    catch (NumberFormatException e) {
      return 10000;
    }
  }

  /**
   * Longest line or quoted value a parser reads in one piece (MAX_SIZE, default 1000).
   */
  public static int getMaxSize() {
    try {
      return Integer.parseInt(getRaw("MAX_SIZE"));
    }
    catch (NumberFormatException e) {
      return 1000;
    }
  }

  /**
   * Characters at the head of a text document matched against TextEntries.usr (CHAR_LIMIT,
   * default 1000).
   */
  public static int charLimit() {
    try {
      return Integer.parseInt(getRaw("CHAR_LIMIT"));
    }
    catch (NumberFormatException e) {
      return 1000;
    }
  }

  /**
   * Gets the value of the {@link KEY_HOST_NAME} configuration option.
   * <dt> <b>Default:</b></dt> <dd> localhost</dd>
   * 
   * @return the value as above
   */
  public static String getHostName() {
    String s = getRaw(KEY_HOST_NAME);
    if (s == null) return "localhost";
    return s;
  }

  /**
   * The number of copies of the search index (COPY_COUNT, default "1"). From 2 on the searcher
   * also searches the copy named index plus this number.
   */
  public static String getCopyCount() {
    String s = getRaw("COPY_COUNT");
    if (s == null) return "1";
    return s;
  }

  /**
   * Finds the keyword whose property name is the provided name.
   * 
   * @param nameStr
   *          the property name
   * @return the keyword, or an empty String if none matches
   */
  private static String findName(String nameStr) {
    // Linear scan of nameByKeyword that returns the first keyword whose name matches, or "" when
    // none does.
    Enumeration e = nameByKeyword.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      String v = (String) nameByKeyword.get(k);
      if (v.equals(nameStr)) return k;
    }
    return "";
  }
}
