package itm.nr.admin;

import itm.nr.url.$4;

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
class DirectoryListing extends $0
    implements $243
{
    public DirectoryListing (PrintStream out)
    {
	super (out, 0);
    }

    /**
     * Process the directory listing command. The server accepts the name of the index being used and a url. The index name and the url
     * are sent to $0 $6() to get a base url and a base directory. The part of the url after the base url is appended to the base
     * directory and the resulting directory is listed.
     */
    public void $830 (itm.nr.admin.$210 req)
    {
	String  indexName;
	String  entry;

	$53 = req;
	Vector params = $53.$702();
	try {
	    indexName = (String) params.elementAt(0);
	    entry = (String) params.elementAt(1);
	    entry = $4.$12(entry);
	    new URL (entry);
	} catch (ArrayIndexOutOfBoundsException ex) {
	    $76("1 Syntax Error");
	    return;
	} catch (MalformedURLException inner) {
	    $76("1 Syntax Error");
	    return;
	}

	$76("0 OK");
	try {
	    Vector config = $0.$6 (indexName, entry);
	    if (config.size() != 2) {
		$74();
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
    
	$74();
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
	    $73(dirFlag + " " + $4.$13(temp[i]));
	}
    }

}
