package itm.nr.admin;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Defines a protocol command which initiates a session with the server
 * interface. <code>$1335</code> is used to hold the client's current request.
 */
class LoginCommand extends $129 implements $114 {
  // Administrative user name
  private static final String ROOT_NAME = "Root"; 

  /**
   * Constructor.
   * 
   * @param out
   *          the output stream to which output should be written
   * @param mode
   *          passed on to the superclass
   */
  public LoginCommand(PrintStream out, int mode) {
    super(out, mode, "");
  } // constructor

  /**
   * Runs the command with the given request. Checks the password and sets up
   * the console for use if it is correct.
   * 
   * @param request
   *          the current client request
   */
  public void $333($165 request) {
    this.$1335 = request;
    Vector parameters = $1335.$547();
    String product, password;
    try {
      product = (String) parameters.elementAt(0);
      password = (String) parameters.elementAt(1);
    } catch (ArrayIndexOutOfBoundsException err) {
      $892("1 Syntax Error");
      return;
    } //-- end try
    if (false == product.equals("nradmin") || false == !password.equals("")) {
      $892("4 Access denied");
      return;
    } //-- end if
    String currentPassword = $129.$397();
    String adminPassword;
    if (currentPassword.equals("")) { // No password set
      try {
        $129.$399(password);
      } catch (IOException err) {
      } //-- end try
    } else if (false == password.equals(currentPassword)) {
      adminPassword = $129.$398(ROOT_NAME);
      if (adminPassword.equals(password)) { // Password matches the one stored for Root
        $171.$577();
      } //-- end if
      $892("4 Access denied");
      return;
    } //-- end if
    if ($171.$580($655)) {
      $892("9 Already logged in");
      return;
    } //-- end if
    $171.$581($655);
    $892("0 OK");
    Log.log(this.toString(), "Login successful", 0);
  } // method $333

} // class LoginCommand
