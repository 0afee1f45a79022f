package itm.nr.admin;

import itm.nr.util.Tokenizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handle a stop words list
 * 
 **/
public class StopWordList extends CommandDispatcher
{
    protected static FileOutputStream tmpOutput;
    protected static PrintStream tmpPrint;
    protected static final String STOP_WORD_LST = "StopWord.lst";
    protected static final String STOP_WORD_TMP = "StopWord.tmp";
    private static String workDir;
    private static int wordCount;

    /**
     * Constructor.
     */
    public StopWordList(PrintStream sck)
    {
	super (sck);
	super.commands = new Hashtable<>();
	super.commands.put ("GET_DEFAULT" , new LoadStopWordsCommand(sck));
	super.commands.put ("GET", new LoadStopWords(sck));
	super.commands.put ("NEW", new LoadStopTermsCommand (sck));
	super.commands.put ("SAVE", new SaveStopTermsCommand (sck));
	super.commands.put ("SET", new AddStopWords (sck));
    }

    public StopWordList (PrintStream sck, int id)
    {
	super (sck);
    }

    /** 
     * Start writing a new stop word list into the temporary file.
     * 
     * @param nrIndexRoot the root directory to the NR index files
     * @exception IOException when the file is not writable
     */
    protected static void beginWrite(String nrIndexRoot)
	throws IOException
    {
	cleanupTemp();
	workDir = nrIndexRoot;
	tmpPrint = null;
	tmpOutput = null;
	wordCount = 0;
	File stopFile = new File (workDir + '/' + STOP_WORD_LST);
	if (stopFile.exists() && !stopFile.canWrite())
	    throw new IOException();
	tmpOutput = new FileOutputStream (workDir + '/' + STOP_WORD_TMP);
	tmpPrint = new PrintStream (tmpOutput);
    }
    
    /** 
     * Store a stop word in the stop words list.
     * 
     * @param word to store
     * @exception IOException when {@link #beginWrite} has not been called
     */
    protected static void writeWord (String word)
	throws IOException
    {
	if (tmpPrint == null)
	    throw new IOException();

	tmpPrint.println ("\"" + word + "\" 1 1");
	wordCount++;
    }

    /** 
     * Throw away all changes by deleting the temporary file.
     */
    public static void cleanupTemp()
    {
	if (tmpPrint == null)
	    return;

	tmpPrint.close();
	tmpPrint = null;
	tmpOutput = null;
	new File (workDir + '/' + STOP_WORD_TMP).delete();
    }

    /** 
     * Read a stop word file and send the first token of each
     * non-empty line, quoted, to the client.
     * 
     * @param file stop word file to read
     */
    protected void loadFile (String file)
    {
	FileInputStream input;
	try {
	    input = new FileInputStream (file);
	} catch (IOException ex) {
	    return;
	} 

	DataInputStream din = new DataInputStream (input);
	String line;
	Vector row;
	try {
	    while ((line = din.readLine()) != null) {
		row = Tokenizer.tokenize(line);
		if (row.size() == 0)
		    continue;

		sendLine ("\"" + row.elementAt(0) + "\"");
	    }
	} catch (IOException ex) {
	}
    
	try {
	    input.close();
	} catch (IOException ex2) {
	}
    }

    /** 
     * Commit the new stop word list. An empty list removes
     * both the list and the temporary file.
     * 
     * @exception IOException when {@link #beginWrite} has not been called
     */
    protected static void commitWrite()
	throws IOException
    {
	if (tmpPrint == null)
	    throw new IOException();

	tmpPrint.flush();
	tmpPrint.close();
	try {
	    tmpOutput.close();
        } catch (IOException ex) {
	}

	tmpPrint = null;
	tmpOutput = null;
	if (wordCount == 0) {
	    File stopFile = new File (workDir + '/' + STOP_WORD_LST);
	    if (stopFile.exists() && !stopFile.delete())
		throw new IOException();
	    File tmpFile = new File (workDir + '/' + STOP_WORD_TMP);
	    if (!tmpFile.delete())
		throw new IOException();
	} 
	else {
	    wordCount = 0;
	    File oldFile = new File (workDir + '/' + STOP_WORD_LST);
	    if (oldFile.exists()) {
		if (!oldFile.delete())
		    throw new IOException();
	    }
	    File newFile = new File (workDir + '/' + STOP_WORD_TMP);
	    if (!newFile.renameTo(oldFile))
		throw new IOException();
	}
    }

}
