package itm.nr.util;

/**
 *	Constants used in HTTP protocols.
 */
public interface ServerConstants
{
  //////////////////////////////////
  // Constant values
  //////////////////////////////////
  
  // HTTP version in use
  public static final String	HTTP_VERSION = "1.0";
  
  // MIME types supported
  public static final String	MIME_TEXT_PLAIN    = "text/plain";
  public static final String	MIME_TEXT_HTML     = "text/html";
  public static final String	MIME_GIF           = "image/gif";
  public static final String	MIME_JPG           = "image/jpg";
  /**
   * These values repeat those in HttpConstants; keep both in step.
   */
  public static final String	MIME_OCTET_STREAM  = "application/octet-stream";

  // Prefix standard MIME headers with this ASCII CR/LF combo
  public static final String	CRLF = "\r\n"; 

  // Name of search page
  public static final String SEARCH_PAGE = "search.html";

  // Size of socket input buffer
  public static final int BUFFER_SIZE = 2048;

  // Definition field selection
  public static final int OPTION_1 = 1;
  /**
   * The options are distinct powers of two, so they can be combined with OR and tested with AND.
   */
  public static final int OPTION_2 = 2;
  public static final int OPTION_4 = 4;
}
