package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;
import java.util.Vector;

//----------------------------------------------------------------------
// Class:	LoadStopWords
// Description: Loads an index's stop terms into memory, without changing
//              the index itself.
//----------------------------------------------------------------------

class LoadStopWords extends StopWordList implements Command {

    //------------------------------------------------------------------
    // Constructor: LoadStopWords
    // Description: Builds an object to load the stop word list.
    // Arguments:   PrintStream p -- output stream to client
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public LoadStopWords(PrintStream p)
    {
        super(p, 0);
    }

    //------------------------------------------------------------------
    // Name:        execute
    // Description: Loads the index's stop word list into memory.
    // Arguments:   Request r -- client request
    // Returns:     Nothing.
    //------------------------------------------------------------------

    public void execute(NrcpRequest r)
    {
        super.request = r;
        Vector v = request.getArgs();
        String whichIndex;

        try
        {
            // The index name is the only required argument, and extra arguments are ignored.
            whichIndex = (String) v.elementAt(0);          // Parse index name
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            sendStatus("1 Syntax Error");
            sendEnd();
            return;
        }

        String indexPath = DatabaseCatalog.getPath(whichIndex);
        if (indexPath == null)
        {
            sendStatus("12 No such NRindex");
            sendEnd();
            return;
        }
        // OK is sent before the load, so the status cannot reflect how the load went. The list is
        // read from StopWord.lst in the index directory.
        sendStatus("0 OK");
        super.loadFile(indexPath + '/' + "StopWord.lst");
        sendEnd();
    }
}
