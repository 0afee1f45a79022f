package itm.nr.admin;

import itm.nr.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Class to manage the login command.
 */
class Login extends $130
    implements $243
{
    private static final String ROOT_USER = "Root";

    public Login (PrintStream out, int id)
    {
	super (out, id, "");
    }

    /**
     * Process the login command. The user name must be "nradmin" and the password must not be empty. If no admin
     * password is stored yet, the given one is saved. Otherwise the password must match the stored one; a mismatch
     * is refused ("4 Access denied"), and if the given password is the Root password {@link $124#$308} is called
     * first. A connection that is already logged in gets "9 Already logged in".
     */
    public void $830 (itm.nr.admin.$210 req)
    {
	String username;
	String password;
	String admin;

	$53 = req;
	Vector params = $53.$702();
	try {
	    username = (String) params.elementAt (0);
	    password = (String) params.elementAt (1);
	} catch (ArrayIndexOutOfBoundsException ex) {
	    $76 ("1 Syntax Error");
	    return;
	}

	if (!username.equals ("nradmin") || password.equals ("")) {
	    $76 ("4 Access denied");
	    return;
	} else {
	    admin = $130.$329 ();
	    if (admin.equals ("")) {
		try {
		    $130.$331 (password);
		} catch (IOException ex2) {
		    $76 ("4 Access denied");
		    return;
		}
		;
	    } else {
		if (!password.equals (admin)) {
		    if ($130.$330(ROOT_USER).equals(password)) {
			$124.$308 ();
		    }
		    $76 ("4 Access denied");
		    return;
		}
	    }
	}
	
	if ($124.$311 ($418)) {
	    $76 ("9 Already logged in");
	    return;
	}
	
	$124.$312 ($418);
	$76 ("0 OK");
	Log.log (toString(), "Login successful", 0);
    }

}
