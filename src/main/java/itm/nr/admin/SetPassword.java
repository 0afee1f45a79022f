package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:       SetPassword
// Description: Set the password for the Administration server using
//              the SET_PASS command.
//----------------------------------------------------------------------

class SetPassword extends AdminProcessor implements Command {

    //------------------------------------------------------------------
    // Constructor: SetPassword
    // Description: Builds the super class object.
    // Arguments:   PrintStream p -- output stream to client
    //              int port -- the port number for the connection
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public SetPassword(PrintStream p, int port)
    {
        super(p, port, "");
    }

    //------------------------------------------------------------------
    // Name:        execute
    // Description: Executes the command.
    // Arguments:   Request r -- client request
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public void execute(NrcpRequest r)
    {
        super.request = r;
        Vector v = request.getArgs();
        String who, oldPass, newPass;

        try
        {
            // Three arguments are required: user, old password and new password. Fewer gives a
            // syntax error.
            who = (String) v.elementAt(0);                 // Parse who
            oldPass = (String) v.elementAt(1);             // Parse old password
            newPass = (String) v.elementAt(2);             // Parse new password
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            sendStatus("1 Syntax Error");
            return;
        }

        // Only the nradmin account may change the password, and the old password must match
        // exactly. Both failures report the same status.
        if(!who.equals("nradmin"))
        {
            sendStatus("4 Access denied");
            return;
        }
        if(!AdminProcessor.readPassword().equals(oldPass))
        {
            sendStatus("4 Access denied");
            return;
        }
        // An empty new password is refused before anything is stored.
        if(newPass.equals(""))
        {
            sendStatus("30 Unable to set password");
            return;
        }
        try
        {
            // A write failure reports status 30. None of the replies here sends an end marker.
            AdminProcessor.writePassword(newPass);
        }
        catch(IOException e)
        {
            sendStatus("30 Unable to set password");
            return;
        }
        sendStatus("0 OK");
    }
}
