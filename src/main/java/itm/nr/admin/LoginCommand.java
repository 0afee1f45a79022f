package itm.nr.admin;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which initiates a session with the server
 * interface. <code>request</code> is used to hold the client's current request.
 */
class LoginCommand extends AdminProcessor implements Command {
  // Administrative user name
  private static final String ROOT_NAME = "Root"; 

  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   * @param port
   *          passed on to the superclass
   */
  public LoginCommand(PrintStream out, int port) {
    super(out, port, "");
  } // constructor

  /**
   * Runs the command with the given request. Checks the password and sets up
   * the console for use if it is correct.
   * 
   * @param request
   *          the current client request
   */
  public void execute(NrcpRequest request) {
    this.request = request;
    Vector parameters = request.getArgs();
    String product, password;
    try {
      product = (String) parameters.elementAt(0);
      password = (String) parameters.elementAt(1);
    } catch (ArrayIndexOutOfBoundsException err) {
      sendStatus("1 Syntax Error");
      return;
    } //-- end try
    if (false == product.equals("nradmin") || false == !password.equals("")) {
      sendStatus("4 Access denied");
      return;
    } //-- end if
    String currentPassword = AdminProcessor.readPassword();
    String adminPassword;
    if (currentPassword.equals("")) { // No password set
      try {
        AdminProcessor.writePassword(password);
      } catch (IOException err) {
        sendStatus("4 Access denied");
        return;
      } //-- end try
    } else if (false == password.equals(currentPassword)) {
      adminPassword = AdminProcessor.readFirstLine(ROOT_NAME);
      if (adminPassword.equals(password)) { // Password matches the one stored for Root
        AdminService.disconnectActive();
      } //-- end if
      sendStatus("4 Access denied");
      return;
    } //-- end if
    if (AdminService.isOtherActive(port)) {
      sendStatus("9 Already logged in");
      return;
    } //-- end if
    AdminService.setActive(port);
    sendStatus("0 OK");
    Log.log(this.toString(), "Login successful", 0);
  } // method execute

} // class LoginCommand
