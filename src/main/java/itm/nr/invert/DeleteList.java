/*
 * Collects entries to delete as lines of a file named index.del, then replays them as an
 * enumeration. Calls go in order: add while writing, open to switch to reading, hasMoreElements
 * and nextElement to read, and close to shut both streams and delete the file.
 */
package itm.nr.invert;

import itm.nr.admin.IndexFileNames;
import itm.nr.util.Utils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

/** 
 * Collects the documents to delete in a file, and reads them back as an
 * enumeration.
 */
public class DeleteList implements Enumeration, IndexFileNames { 
    // Properties
    private PrintStream writer;
    private DataInputStream reader;
    private int count;
    private int readCount;
    private String path;

    // Constructor
    public DeleteList (String dir) 
    throws IOException
    {
        // The directory is joined with no separator, so it needs its own trailing one: "/idx/"
        // gives "/idx/index.del".
        this.path = dir + "index.del";
        this.writer = new PrintStream (new FileOutputStream (this.path));
        this.count = 0;
    }

    // Methods
    public void close ()
    {
        closeStreams ();
        // Deleting the file here means the list cannot be reread after close.
        Utils.deleteFile (logTag (), this.path);
    }

    public void add (String clueDoc)
    {
        writer.println (clueDoc);
        this.count++;
    }

    // Methods of Enumeration.
    public boolean hasMoreElements ()
    {
        // Only adds made before open are counted, since open resets readCount to zero.
        if (this.readCount >= this.count) {
            return false;
        }
        return true;
    }

    public Object nextElement ()
    {
        String line = null;

        try {
            if (this.readCount < this.count) {
                // If reading throws, readCount is not advanced and null is returned.
                line = this.reader.readLine ();
                this.readCount++;
            }
        }
        catch (IOException e) {
            // Do nothing.
        }
        return line;
    }

    public void open ()
    throws FileNotFoundException
    {
        this.readCount = 0;
        // Closing the writer first flushes the lines written by add, so the new reader sees them
        // all.
        closeStreams ();
        this.reader = new DataInputStream (new FileInputStream (this.path));
    }

    // Helpers
    private void closeStreams ()
    {
        if (this.writer != null) {
            writer.close ();
        }

        try {
            if (this.reader != null) {
                this.reader.close ();
            }
        }
        catch (IOException e) {
            // Do nothing.
        }
    }

    private String logTag ()
    {
        return "DeleteList";
    }
}
