package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:       AddStopWords
// Description: Adds one or more stop words to a loaded index.
//----------------------------------------------------------------------

class AddStopWords extends StopWordList implements Command {

    //------------------------------------------------------------------
    // Constructor: AddStopWords
    // Description: Builds an object to add a new stop word to the stop
    //              word list.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public AddStopWords(PrintStream p)
    {
        super(p, 0);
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
        int i;

        try
        {
            // Rejects an empty argument list.
            v.elementAt(0);                                // Require at least one argument
            i = 0;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            sendStatus("1 Syntax Error");
            return;
        }

        // Each argument is trimmed and added in order. The first failure stops the loop with
        // status 16, and the words before it have already been passed to addStopWord.
        for(i = 0; i < v.size(); i++)
        {
            try
            {
                String s = (String) v.elementAt(i);
                StopWordList.writeWord(s.trim());        // Strip surrounding white space
            }
            catch(IOException e)
            {
                sendStatus("16 Unable to set stop term");
                return;
            }
        }
        sendStatus("0 OK");
    }
}
