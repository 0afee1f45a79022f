/*
 * Holds the table of admin command handlers and a shared write-then-replace routine for one target
 * file at a time. The first constructor fills $54 with one handler per command key, while the
 * two-argument constructor builds no table. Callers use open to start a temp file beside the
 * target and writeLine to append to it. They then call commit to move the temp file over the
 * target, or discard to delete it. All five mutable static fields are shared by every instance, so
 * only one such write can be in progress, and open discards any earlier one.
 */
package itm.nr.admin;

import itm.nr.catalog.$128;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is the factory class for most Admin commands.
 */

public class AdminCommands extends $25 {
    protected static final int RESULT_OK = 0;
    protected static final int RESULT_EXISTS = 1;
    protected static final int RESULT_DUPLICATE = 2;
    protected static final String SET_CONTENTS_COMMAND = "SET_CONTENTS";
    protected static final String TEMP_FILE_NAME = "xxx.tmp";

    protected static FileOutputStream tempOut;
    protected static PrintStream tempWriter;

    private static int lineCount;
    private static String directory;
    private static String fileName;

    public AdminCommands(PrintStream stream) {
	super(stream);
	// Add all the commands to the hashtable.
	this.$54 = new Hashtable();

	// Each key is the command word, and every handler is given this constructor's stream.
	$54.put("GET_CATALOG", new $114(stream));
	$54.put("GET_TAGS", new $32(stream));
	$54.put("GET_CONTENTS", new $267(stream));
	$54.put("NEW_CONTENTS", new $266(stream));
	$54.put("SAVE_CONTENTS", new $229(stream));
	$54.put("SET_CONTENTS", new $265(stream));
	$54.put("GET", new GetCommand(stream));
	$54.put("SET", new SetCommand(stream));
    }

    /**
         * This constructor is only used by the command classes for a default constructor
         * 
         * @param stream
         *                PrintStream
         * @param hide
         */
    public AdminCommands(PrintStream stream, int hide) {
	super(stream);
    }

    protected static void open(String dir, String name) throws IOException {
	// Closing any earlier temp file first keeps a second open from leaving the previous stream
	// open.
	discard();

	directory = dir;
	fileName = name;

	tempWriter = null;
	tempOut = null;
	lineCount = 0;

	// Only an existing target that cannot be written is refused; a target that does not exist yet
	// is allowed.
	File file = new File(dir + '/' + name);
	if (file.exists()) {
	    if (!file.canWrite()) {
		throw new IOException();
	    }
	}
	// The temp name is fixed, so every target in one directory uses the same scratch file, e.g.
	// /d/xxx.tmp for /d/a.txt.
	tempOut = new FileOutputStream(directory + '/' + TEMP_FILE_NAME);
	tempWriter = new PrintStream(tempOut);
    }

    protected static void writeLine(String line) throws IOException {
	if (tempWriter == null) {
	    throw new IOException();
	}
	tempWriter.println(line);
	lineCount++;
    }

    public static void discard() {
	if (tempWriter == null) {
	    return;
	}
	tempWriter.flush();
	tempWriter.close();
	try {
	    tempOut.close();
	} catch (IOException e) {
	    ;
	}
	new File(directory + '/' + TEMP_FILE_NAME).delete();
	tempWriter = null;
	tempOut = null;
    }

    protected static int commit() throws IOException {
	if (tempWriter == null) {
	    throw new IOException();
	}
	tempWriter.flush();
	tempWriter.close();
	try {
	    tempOut.close();
	} catch (IOException e) {
	    ;
	}

	tempWriter = null;
	tempOut = null;

	// nothing was written: drop the temp file and delete the old contents
	// file unless it is still referenced
	if (lineCount == 0) {
	    new File(directory + '/' + TEMP_FILE_NAME).delete();

	    // If fileName appears in this enumeration the result is RESULT_DUPLICATE, and if $319 is
	    // true it is RESULT_EXISTS; in both cases the target file is kept.
	    for (Enumeration names = $128.$324().elements(); names.hasMoreElements();) {
		if (((String) names.nextElement()).equals(fileName)) {
		    return RESULT_DUPLICATE;
		}
	    }
	    if ($128.$319(fileName)) {
		return RESULT_EXISTS;
	    }
	    File file = new File(directory + '/' + fileName);
	    // File.delete also returns false when the target is absent, so committing zero lines for a
	    // file that never existed throws.
	    if (!file.delete()) {
		throw new IOException();
	    }
	    return RESULT_OK;
	}

	lineCount = 0;

	File file = new File(directory + '/' + fileName);
	if (file.exists()) {
	    if (!file.delete()) {
		throw new IOException();
	    }
	}
	file = new File(directory + '/' + TEMP_FILE_NAME);
	// After, say, three lines for /d/a.txt, the old /d/a.txt has already been deleted and
	// /d/xxx.tmp is renamed onto it.
	if (!file.renameTo(new File(directory + '/' + fileName))) {
	    throw new IOException();
	}
	return RESULT_OK;
    }

}
