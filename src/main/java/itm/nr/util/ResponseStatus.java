package itm.nr.util;

/**
 * Each status is a numeric code, a space and a short text; code 0 means success.
 */
public interface ResponseStatus {

  /** No error in processing request */
  public final static String STATUS_OK = "0 OK";

  /** Syntax error in processing request */
  public final static String STATUS_SYNTAX_ERROR = "1 Syntax Error";

  /** Command not supported in processing request */
  public final static String STATUS_NOT_SUPPORTED = "2 Not supported";


} // interface ResponseStatus
