package itm.nr.util;

public interface ResultStatus {

  /** No error in processing request */
  public final static String RESULT_OK = "0 OK";

  /** Syntax error in processing request */
  public final static String RESULT_SYNTAX_ERROR = "1 Syntax Error";

  /** Command not supported in processing request */
  public final static String RESULT_NOT_SUPPORTED = "2 Not supported";


} // interface ResultStatus
