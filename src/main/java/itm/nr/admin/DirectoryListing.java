package itm.nr.admin;

import itm.nr.url.UrlEncoder;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Class to manage directory listing command.
 */
class DirectoryListing extends FileMapCommand
    implements Command
{
    public DirectoryListing (PrintStream out)
    {
	super (out, 0);
    }

    /**
     * Process the directory listing command. The server accepts the name of the index being used and a url. The index name and the url
     * are sent to FileMapCommand lookupMap() to get a base url and a base directory. The part of the url after the base url is appended to the base
     * directory and the resulting directory is listed.
     */
    public void execute (itm.nr.admin.NrcpRequest req)
    {
	String  indexName;
	String  entry;

	request = req;
	Vector params = request.getArgs();
	try {
	    indexName = (String) params.elementAt(0);
	    entry = (String) params.elementAt(1);
	    entry = UrlEncoder.decode(entry);
	    new URL (entry);
	} catch (ArrayIndexOutOfBoundsException ex) {
	    sendStatus("1 Syntax Error");
	    sendEnd();
	    return;
	} catch (MalformedURLException inner) {
	    sendStatus("1 Syntax Error");
	    sendEnd();
	    return;
	}

	sendStatus("0 OK");
	try {
	    Vector config = FileMapCommand.lookupMap (indexName, entry);
	    if (config.size() != 2) {
		sendEnd();
		return;
	    }
	    String baseName = (String) config.elementAt(0);
	    String fsBase = (String) config.elementAt(1);

	    if (!fsBase.endsWith(String.valueOf('/'))) {
		fsBase += '/';
	    }

	    String extension = entry.substring(baseName.length());
	    String dirBase = fsBase;
	    fsBase += extension;
	    try {
		if (isWithin (dirBase, fsBase))
		    listDir (fsBase);
	    } catch (IOException e) {
		// retry with a trailing dot
		if (isWithin (dirBase, fsBase + '.'))
		    listDir (fsBase + '.');
	    }
	} catch (IOException ex2) {
	}
    
	sendEnd();
	return;
    }

    /**
     * Return true if path, once normalized, lies inside base.
     */
    private static boolean isWithin (String base, String path)
    {
	try {
	    Path b = Paths.get(base).toAbsolutePath().normalize();
	    Path p = Paths.get(path).toAbsolutePath().normalize();
	    return p.startsWith(b);
	} catch (InvalidPathException ex) {
	    return false;
	}
    }

    /**
     * Does the work for this command.
     *
     * Parameter dir is a directory path on the file system.  All file and
     * directory names contained in the directory are sent to the client.
     * Hidden file and directory names are ignored.
     */
    private void listDir (String dir)
	throws IOException
    {
	File baseDir = new File (dir);
	if (!baseDir.exists() || !baseDir.isDirectory())
	    return;

	String temp[] = baseDir.list();
	if (temp == null)
	    throw new IOException();
	for (int i = 0; i < temp.length; i++) {
	    String dirFlag;

	    File file = new File (baseDir, temp[i]);
	    if (temp[i].startsWith("."))
		continue;

	    if (file.isDirectory()) {
		dirFlag = "T";
	    } else {
		dirFlag = "F";
	    }
	    sendLine(dirFlag + " " + UrlEncoder.encode(temp[i]));
	}
    }

}
