/*
 * Reads the server configuration once into static maps and serves each setting through a getter,
 * most of which fall back to a built-in default. load splits every config line with $182.$565 into
 * a Vector and indexes it two ways: menu key (element 1) to property name, and property name to
 * value (element 3). The named getters read values through lookup, so they return defaults until
 * load has run. Setters do not change values directly. They queue new values in pending under the
 * menu key, and applyChanges rewrites the matching lines, refreshes the values and saves the file
 * to the path given to load.
 */
package itm.nr.util;

import itm.nr.url.$4;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ServerConfig {
	// Line category codes
	public static final String CODE_G = "G";
	public static final String CODE_A = "A";
	public static final String CODE_H = "H";
	public static final String CODE_M = "M";
	public static final String CODE_F = "F";

	// Page on demand values
	public static final String PAGE_ON_DEMAND_NONE = "None";
	public static final String PAGE_ON_DEMAND_CGI = "CGI";
	public static final String PAGE_ON_DEMAND_JAVA_CGI = "Java Viewer & CGI";
	public static final String PAGE_ON_DEMAND_JAVA_BYTE = "Java Viewer & Byte Server";

	/**
	 * Constants from here down are property names in the config file, used as keys into
	 * valuesByName and, through keyFor, to find the matching menu key.
	 */
	private static final String PORT_ADMIN = "PORT_ADMIN";
	private static final String PORT_SEARCH = "PORT_SEARCH";

	private static final String SEARCH_APPLET_PORT_HTTP = "SEARCH_APPLET_PORT_HTTP";
	private static final String SEARCH_RESULTS_PORT_HTTP = "SEARCH_RESULTS_PORT_HTTP";
	private static final String DOCUMENTS_PORT_HTTP = "DOCUMENTS_PORT_HTTP";
	private static final String NRSERVLET_PORT_HTTP = "NRSERVLET_PORT_HTTP";

	private static final String TEMP_HTML_DIR = "TEMP_HTML_DIR";
	private static final String TEMP_HTML_URL = "TEMP_HTML_URL";
	private static final String CD_PATH = "CD_PATH";
	private static final String DOC_ROOT = "DOC_ROOT";
	private static final String NO_RESULT_URL = "NO_RESULT_URL";

	// Font & highlighting definitions
	private static final String FONT_FACE = "FONT_FACE";
	private static final String FONT_COLOR = "FONT_COLOR";
	private static final String FONT_SIZE_REL = "FONT_SIZE_REL";
	private static final String ACCENT_TAG = "ACCENT_TAG";
	private static final String HIGHLIGHT = "HIGHLIGHT";
	private static final String FILE_SIZE_HIGHLIGHT = "FILE_SIZE_HIGHLIGHT";
	
	/**
	 * Holds every raw config line as loaded; applyChanges rewrites lines in place and saves it
	 * back to configPath.
	 */
	private static $24 config = new $24();
	/**
	 * Property name to its current value (element 3 of the parsed line); read by lookup and
	 * updated by applyChanges.
	 */
	private static Hashtable valuesByName = new Hashtable();
	/**
	 * Keys come from element 1 of each parsed line; if two lines share a key, the one loaded later
	 * wins.
	 */
	private static Hashtable namesByKey = new Hashtable(); // menu key -> property name
	/**
	 * Entries are keyed by menu key, not by property name, and stay until applyChanges clears
	 * them.
	 */
	private static Hashtable pending = new Hashtable(); // Changes made but not yet applied
	private static String configPath;
	/**
	 * Set once load succeeds; later calls to load return at once, even with a different path.
	 */
	private static boolean loaded;

	private static final String EXPIRE_PAGE = Character.toString('/')
		+ "expire.html";

	/**
	 * If config.$71 throws, loaded stays false and the IOException reaches the caller, so load can
	 * be called again.
	 */
	public static void load(String path) throws IOException {
		if (loaded) {
			return;
		}
		configPath = path;
		config.$71(configPath);
		String field;
		for (Enumeration en = config.propertyNames(); en.hasMoreElements();) {
			field = (String) en.nextElement();
			Vector v = $182.$565(config
				.getProperty(field));
			// A parsed line with fewer than four elements makes elementAt throw
			// ArrayIndexOutOfBoundsException, which stops load before loaded is set.
			namesByKey.put(v.elementAt(1), field);		// type code, key, short
														// name, value,
														// explanation
			valuesByName.put(field, v.elementAt(3));
		}
		loaded = true;
	}

	/**
	 * Returns null for a name that was not loaded; the getters below turn that null into their
	 * defaults or into an IOException.
	 */
	private static String lookup(String key) {
		return (String)valuesByName.get(key);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so a
	 * missing or malformed PORT_ADMIN both yield 6020; the other int getters follow this pattern
	 * with their own defaults.
	 */
	public static int portAdmin() {
		try {
			return Integer.parseInt(lookup(PORT_ADMIN));
		}
		catch (NumberFormatException e) {
			return 6020;
		}
	}
	
	public static int searchAppletPortHttp() {
		try {
			return Integer.parseInt(lookup(SEARCH_APPLET_PORT_HTTP));
		}
		catch (NumberFormatException e) {
			return 6015;
		}
	}
	
	public static int searchResultsPortHttp() {
		try {
			return Integer.parseInt(lookup(SEARCH_RESULTS_PORT_HTTP));
		}
		catch (NumberFormatException e) {
			return 6016;
		}
	}
	
	public static int documentsPortHttp() {
		try {
			return Integer.parseInt(lookup(DOCUMENTS_PORT_HTTP));
		}
		catch (NumberFormatException e) {
			return 6017;
		}
	}
	
	public static int nrServletPortHttp() {
		try {
			return Integer.parseInt(lookup(NRSERVLET_PORT_HTTP));
		}
		catch (NumberFormatException e) {
			return 6018;
		}
	}

	public static int portSearch() {
		try {
			return Integer.parseInt(lookup(PORT_SEARCH));
		}
		catch (NumberFormatException e) {
			return 6010;
		}
	}

	public static String tempHtmlDir() throws IOException {
		String temp_html_dir = lookup(TEMP_HTML_DIR);
		// A missing TEMP_HTML_DIR is an error rather than a default, unlike most getters.
		if (temp_html_dir == null)
			throw new IOException(
				"TEMP_HTML_DIR not specified");
		// Only one trailing slash is removed: "/tmp/html/" becomes "/tmp/html", while
		// "/tmp/html//" becomes "/tmp/html/".
		if (temp_html_dir.endsWith(Character.toString('/')))
			return temp_html_dir.substring(0, temp_html_dir.length() - 1); // strip
		// off
		// last
		// char
		return temp_html_dir;
	}

	public static String docRoot() {
		String doc_root = lookup(DOC_ROOT);
		if (doc_root == null)
			doc_root = "html"; // default
		return doc_root;
	}

	public static String fontSizeRel() {
		String font_size_rel = lookup(FONT_SIZE_REL);
		if (font_size_rel == null)
			font_size_rel = "+2"; // default
		return font_size_rel;
	}

	public static String fontColor() {
		String font_color = lookup(FONT_COLOR);
		if (font_color == null)
			font_color = "RED"; // default
		return font_color;
	}

	public static String fontFace() {
		String font_face = lookup(FONT_FACE);
		if (font_face == null)
			font_face = "HELVETICA"; // default
		return font_face;
	}

	public static String accentTag() {
		String accent_tag = lookup(ACCENT_TAG);
		if (accent_tag == null)
			accent_tag = "FONT"; // default
		return accent_tag;
	}

	public static int fileSizeHighlight() {
		try {
			return Integer.parseInt(lookup(FILE_SIZE_HIGHLIGHT));
		}
		catch (NumberFormatException e) {
			return 102400;
		}
	}

	/**
	 * tempHtmlUrl has already dropped one trailing slash, so a TEMP_HTML_URL of "/temp/" gives
	 * "/temp/expire.html" with a single separator; a missing TEMP_HTML_URL propagates as
	 * IOException.
	 */
	public static String expireUrl() throws IOException {
		return tempHtmlUrl() + Character.toString('/') + "expire.html";
	}

	public static String tempHtmlUrl() throws IOException {
		String temp_html_url = lookup(TEMP_HTML_URL);
		if (temp_html_url == null)
			throw new IOException(
				"TEMP_HTML_URL not specified");
		if (temp_html_url.endsWith(Character.toString('/')))
			return temp_html_url.substring(0, temp_html_url.length() - 1); // strip
		// off
		// last
		// char
		return temp_html_url;
	}

	public static int maxSorted() // max result sorted before we ask user to
	// refine
	{
		try {
			return Integer.parseInt(lookup("MAX_SORTED"));
		}
		catch (NumberFormatException e) {
			return 200;
		}
	}

	public static int maxNotSorted() // max result not sorted before it fails
	{
		try {
			return Integer.parseInt(lookup("MAX_NOT_SORTED"));
		}
		catch (NumberFormatException e) {
			return 999;
		}
	}

	public static int hitsPerPage() {
		try {
			return Integer.parseInt(lookup("HITS_PER_PAGE"));
		}
		catch (NumberFormatException e) {
			return 10;
		}
	}

	public static int segmentExtractionMaxFileSize() {
		try {
			return Integer.parseInt(lookup("SEGMENT_EXTRACTION_MAX_FILE_SIZE"));
		}
		catch (NumberFormatException e) {
			return 50000;
		}
	}

	public static int segmentExtractionMaxSegmentSize() // if the doc itself is
	// longer than this, you
	// have to extract
	// segments
	{
		try {
			return Integer.parseInt(lookup("SEGMENT_EXTRACTION_MAX_SEGMENT_SIZE"));
		}
		catch (NumberFormatException e) {
			return 1024;
		}
	}

	public static int maxPermConnect() {
		try {
			return Integer.parseInt(lookup("MAX_PERM_CONNECT"));
		}
		catch (NumberFormatException e) {
			return 10;
		}
	}

	public static int maxConnect() {
		try {
			return Integer.parseInt(lookup("MAX_CONNECT"));
		}
		catch (NumberFormatException e) {
			return 50;
		}
	}

	public static int wakeUpMinutes() // default at which search proc awakes
	{
		try {
			return Integer.parseInt(lookup("WAKE_UP_MINUTES"));
		}
		catch (NumberFormatException e) {
			return 60;
		}
	}

	/**
	 * The parsed int widens to long on return; the default is one day in minutes, 24 * 60 = 1440.
	 */
	public static long expiryMinutes() {
		try {
			return Integer.parseInt(lookup("EXPIRY_MINUTES"));
		}
		catch (NumberFormatException e) {
			return 24 * 60;
		}
	}

	public static int adminConnTimeoutSecs() {
		try {
			return Integer.parseInt(lookup("ADMIN_CONN_TIMEOUT_SECS"));
		}
		catch (NumberFormatException e) {
			return 120;
		}
	}

	/**
	 * Only the text T, in either case, gives true; a missing value or any other text, such as
	 * "yes", gives false. highlight, fieldsAreContent and logEvent work the same way.
	 */
	public static boolean cascade() // whether we try all indices or just specify
	// parts at a time
	{
		String cascade = lookup("CASCADE");
		if (cascade != null)
			return cascade.equalsIgnoreCase("T");
		return false; // default
	}

	public static boolean highlight() // whether we highlight words in found page
	{
		String highlight = lookup(HIGHLIGHT);
		if (highlight != null)
			return highlight.equalsIgnoreCase("T");
		return false; // default
	}

	public static boolean fieldsAreContent() // whether we treat headers as
	// content
	{
		String fields_are_content = lookup("FIELDS_ARE_CONTENT");
		if (fields_are_content != null)
			return fields_are_content.equalsIgnoreCase("T");
		return false; // default
	}

	public static String noResultUrl() { // URL to which we return if the user
		// doesn't supply a reasonable name for us to
		// convert to a reasonable URL
		String no_result_url = lookup(NO_RESULT_URL);
		// With no NO_RESULT_URL configured, a fixed placeholder http URL assembled from characters
		// is returned instead of null.
		if (no_result_url == null) { // http://your-domain-name/you-have-a-bad-Server.cfg
			return "http" + Character.toString(':') + Character
						.toString('/') + Character.toString('/')
						+ "your-domain-name"
						+ Character.toString('/')
						+ "you-have-a-bad-Server.cfg";
		}
		return no_result_url;
	}

	// URL stuff

	public static String oldUrlPrefix() { // for converting from partial names
		// (filesystem) to full name (URL)
		String old_url_prefix = lookup("OLD_URL_PREFIX");
		if (old_url_prefix == null)
			old_url_prefix = "";
		return old_url_prefix;
	}

	public static String cdPath() {
		String cd_path = lookup(CD_PATH);
		if (cd_path == null)
			cd_path = "";
		return cd_path;
	}

	public static String newUrlPrefix() { // what we append to, to make it URL
		// (modify for CD)
		String new_url_prefix = lookup("NEW_URL_PREFIX");
		if (new_url_prefix == null)
			return "";
		if (cdPath().length() == 0)
			return new_url_prefix;
		int i = new_url_prefix.indexOf('?');
		if (i < 0)
			return new_url_prefix;
		String mac_path = cdPath().replace(':', '|'); // the CD path replaces the '?'
		return $4
			.$13(new_url_prefix.substring(0, i) + mac_path + new_url_prefix.substring(i + 1));
	}

	public static String appletCodeBase() { // if not provided in applet tag
		// thru param, what to use.
		String applet_code_base = lookup("APPLET_CODE_BASE");
		// Without APPLET_CODE_BASE, the local host name is used after an http scheme prefix; if
		// the host name cannot be resolved, an empty string is returned.
		if (applet_code_base == null) {
			try {
				return "http" + Character.toString(':') + Character
					.toString('/') + Character.toString('/')
					+ InetAddress
						.getLocalHost()
						.getHostName();
			}
			catch (UnknownHostException e) {
			}
			return "";
		}
		return applet_code_base;
	}

	// Convenience routines for pulling out certain kinds of configuration
	// values.

	public static Vector valuesWithCode(String code) {
		// Retrieve the values for a particular line category.
		Vector v = new Vector();
		String field;
		String line;
		for (Enumeration en = config.propertyNames(); en.hasMoreElements();) {
			field = (String) en.nextElement();
			line = config.getProperty(field).trim();
			// Compares only the first character of the trimmed line, so only single-character
			// codes such as CODE_G can match, and returns the rest from index 2 on, trimmed; with
			// code "G", a line "G 5 name" adds "5 name".
			if (line.substring(0, 1).equals(code)) {
				v.addElement(line.substring(2).trim());
			}
		}
		return v;
	}

	/**
	 * Rejects keys that load never saw, so only known menu keys can be queued; the value itself is
	 * not checked or applied until applyChanges.
	 */
	public static void setPendingValue(String key, String value) throws
		ItemNotFoundException {
		if (namesByKey.get(key) == null)
			throw new ItemNotFoundException();
		pending.put(key, value);
	}

	/**
	 * The typed setters find the menu key with keyFor and skip the check in setPendingValue; when
	 * no line names the property, the value is queued under the empty key.
	 */
	public static void setPortAdmin(int port) {
		pending.put(keyFor(PORT_ADMIN), String.valueOf(port));
	}

	public static void setPortSearch(int port) {
		pending.put(keyFor(PORT_SEARCH), String.valueOf(port));
	}

	public static void setTempHtmlDir(String dir) {
		pending.put(keyFor(TEMP_HTML_DIR), dir);
	}

	public static void setNoResultUrl(String url) {
		pending.put(keyFor(NO_RESULT_URL), url);
	}

	public static void setTempHtmlUrl(String url) {
		pending.put(keyFor(TEMP_HTML_URL), url);
	}

	public static void setCdPath(String path) {
		pending.put(keyFor(CD_PATH), path);
	}

	/**
	 * Values without a sign get a leading plus, so "3" is stored as "+3" while "-1" and "+2" stay
	 * as given.
	 */
	public static void setFontSizeRel(String size) {
		if (!size.startsWith("-") && !size.startsWith("+"))
			size = '+' + size;
		pending.put(keyFor(FONT_SIZE_REL), size);
	}

	public static void setFontColor(String color) {
		pending.put(keyFor(FONT_COLOR), color);
	}

	public static void setFontFace(String face) {
		pending.put(keyFor(FONT_FACE), face);
	}

	public static void setAccentTag(String tag) {
		pending.put(keyFor(ACCENT_TAG), tag);
	}

	public static void setHighlight(String highlight) {
		pending.put(keyFor(HIGHLIGHT), highlight);
	}

	public static void setFileSizeHighlight(int highlight) {
		pending.put(keyFor(FILE_SIZE_HIGHLIGHT), String.valueOf(highlight));
	}

	/**
	 * Each pending value replaces element 3 of its line, which is then rejoined and stored back in
	 * config; valuesByName is updated too, so getters see the new value at once.
	 */
	public static void applyChanges() throws IOException {
		// The elements' values in the config file are space-separated: a
		// first word to indicate the type of entry being made, the second
		// word is the key to the menu, a third word indicates the item's
		// short name, a fourth word is the actual value and finally a fifth
		// word can hold an explanation.
		String key;
		String propName;
		String item_prop = "";
		String new_prop; // to be written for the property
		Vector v;
		for (Enumeration en = pending.keys(); en.hasMoreElements();) {
			key = (String) en.nextElement();
			propName = (String) namesByKey.get(key);
			// Pending entries whose key names no loaded property are dropped without error.
			if (propName == null)
				continue;
			v = $182.$565(config
				.getProperty(propName));
			String vs = (String) pending.get(key);
			v.setElementAt(vs, 3);
			new_prop = "";
			for (int i = 0; i < v.size(); i++) {
				item_prop = (String) v.elementAt(i);
				// Elements that contain a space or are empty are wrapped in double quotes: the
				// value my dir is written as "my dir" and an empty value as "".
				if (item_prop.indexOf(' ') >= 0 || item_prop
					.equals("")) {
					item_prop = '"' + item_prop + '"'; // contain in
				}
				// quotes
				new_prop += " " + item_prop;
			}
			config.put(propName, new_prop.trim());
			valuesByName.put(propName, vs); // in case this
			// matters
		}
		// Pending is cleared before the file is written, so if $72 throws, the in-memory changes
		// remain applied but the queue is already empty.
		pending.clear();
		// Now write the changed data to file
		config
				.$72(
				configPath,
				"");
	}

	public static boolean logEvent() {
		String log_event = lookup("LOG_EVENT");
		if (log_event != null)
			return log_event.equalsIgnoreCase("T");
		return false; // default
	}

/**
 * Unlike the other counts, a zero or negative value also falls back: "0" or "-3" gives 5, while
 * "8" gives 8.
 */
public static int searchersMin() {
	try {
		int retVal = Integer.parseInt(lookup("SEARCHERS_MIN"));
		if (retVal <= 0) {
			return 5;
		}
		return retVal;
	}
	catch (NumberFormatException e) {
		return 5;
	}
}

public static int searchersMax() {
	try {
		return Integer.parseInt(lookup("SEARCHERS_MAX"));
	}
	catch (NumberFormatException e) {
		return 10;
	}
}

public static int searchersMaxWaitMs() {
	try {
		return Integer.parseInt(lookup("SEARCHERS_MAX_WAIT_MS"));
	}
	catch (NumberFormatException e) {
		return 5000;
	}
}

public static int searchersMinWaitMs() {
	try {
		return Integer.parseInt(lookup("SEARCHERS_MIN_WAIT_MS"));
	}
	catch (NumberFormatException e) {
		return 250;
	}
}

/**
 * Returns the raw setting, defaulting to the same text as PAGE_ON_DEMAND_NONE; other values are
 * not checked against the PAGE_ON_DEMAND constants.
 */
public static String pageOnDemand() {
	String pageOnDemand = lookup("PAGE_ON_DEMAND");
	if (pageOnDemand == null) {
		pageOnDemand = "None";
	}
	return pageOnDemand;
}

public static String pageOnDemandCgiPath() {
	String cgiPath = lookup("PAGE_ON_DEMAND_CGI_PATH");
	if (cgiPath == null) {
		cgiPath = "";
	}
	return cgiPath;
}

public static int pageOnDemandServletPort() {
	try {
		return Integer.parseInt(lookup("PAGE_ON_DEMAND_SERVLET_PORT"));
	}
	catch (NumberFormatException e) {
		return 7020;
	}
}

public static int udmveCount() {
	try {
		return Integer.parseInt(lookup("UDMVE_COUNT"));
	}
	catch (NumberFormatException e) {
		return 4;
	}
}

public static int udmveLength() {
	try {
		return Integer.parseInt(lookup("UDMVE_LENGTH"));
	}
	catch (NumberFormatException e) {
		return 80;
	}
}

public static int contentLength() {
	try {
		return Integer.parseInt(lookup("CONTENT_LENGTH"));
	}
	catch (NumberFormatException e) {
		return 120;
	}
}

public static int mvSearchBytes() {
	try {
		return Integer.parseInt(lookup("MV_SEARCH_BYTES"));
	}
	catch (NumberFormatException e) {
		return 255;
	}
}

/**
 * Walks every entry of namesByKey, so the cost grows with the number of config lines; returns the
 * empty string when no key maps to name.
 */
private static String keyFor(String name) { // returns the menu key
	// corresponding to config
	// option, or "" if none
	for (Enumeration en = namesByKey.keys(); en.hasMoreElements();) {
		String k = (String) en.nextElement();
		String v = (String) namesByKey.get(k);
		if (v.equals(name)) {
			return k;
		}
	}
	return "";
}

}
