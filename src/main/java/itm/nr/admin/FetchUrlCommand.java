package itm.nr.admin;

import itm.nr.parse.$54;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Defines a protocol command which passes a given HTTP URL to a
 * <code>$54</code> parser object. <code>$53</code> is used to hold the
 * client's current request.
 * 
 * @see itm.nr.parse
 */
class FetchUrlCommand extends $0 implements $243 {
  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   */
  public FetchUrlCommand(PrintStream out) {
    super(out, 0);
  } // constructor

  /**
   * Runs the command with the given request.
   * 
   * @param request
   *          the current client request
   */
  public void $830($210 request) {
    this.$53 = request;
    Vector parameters = $53.$702();
    URL documentURL = null;
    try {
      documentURL = new URL((String) parameters.elementAt(0));
    } catch (ArrayIndexOutOfBoundsException err) {
      $76("1 Syntax Error");
      return;
    } catch (MalformedURLException err) {
      $76("1 Syntax Error");
      return;
    } //-- end try
    if (false == documentURL.getProtocol().toLowerCase().equals("http")) {
      $76("46 Unsupported internet protocol");
      return;
    } //-- end if
    $54 fetcher = new $54();
    try {
      fetcher.$644(documentURL);
    } catch (Exception err) {
      fetcher.$639();
      $76("8 Invalid URL " + err);
      return;
    } //-- end try
    fetcher.$639();
    $76("0 OK");
  } //-- end of method $830

} //-- end of class FetchUrlCommand
