package itm.nr.admin;

import itm.nr.parse.HttpConnection;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Defines a protocol command which passes a given HTTP URL to a
 * <code>HttpConnection</code> parser object. <code>request</code> is used to hold the
 * client's current request.
 * 
 * @see itm.nr.parse
 */
class FetchUrlCommand extends FileMapCommand implements Command {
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
  public void execute(NrcpRequest request) {
    this.request = request;
    Vector parameters = this.request.getArgs();
    URL documentURL = null;
    try {
      documentURL = new URL((String) parameters.elementAt(0));
    } catch (ArrayIndexOutOfBoundsException err) {
      sendStatus("1 Syntax Error");
      return;
    } catch (MalformedURLException err) {
      sendStatus("1 Syntax Error");
      return;
    } //-- end try
    if (false == documentURL.getProtocol().toLowerCase().equals("http")) {
      sendStatus("46 Unsupported internet protocol");
      return;
    } //-- end if
    HttpConnection fetcher = new HttpConnection();
    try {
      fetcher.open(documentURL);
    } catch (Exception err) {
      fetcher.close();
      sendStatus("8 Invalid URL " + err);
      return;
    } //-- end try
    fetcher.close();
    sendStatus("0 OK");
  } //-- end of method execute

} //-- end of class FetchUrlCommand
