package itm.nr.admin;

import itm.nr.util.Tokenizer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The scheduled requests, loaded at start from etc/Schedule.lst and written back when they
 * change. One line per entry: the time as TimeUtil writes it, the type, the quoted database name
 * and the request, e.g. <tt>20270101120000 1 "Sales" NRCP/1.0 INVERT UPDATE T Sales</tt>.
 * Each entry is an Entry: its text is the request, its source the database name.
 */
public class ScheduleFile
{
    private static Vector entries = new Vector();
    private static String fileName;

    public static synchronized void load(String file)
	throws IOException
    {
	fileName = file;
	entries = new Vector();
	DataInputStream in = new DataInputStream(new FileInputStream(file));
	try {
	    for (String line; (line = in.readLine()) != null; ) {
		Vector t = Tokenizer.tokenize(line);
		int p = line.indexOf(NrcpRequest.getVersion());
		if (t.size() < 4 || p < 0)
		    continue;
		entries.addElement(new Entry(TimeUtil.parse((String) t.elementAt(0)),
		    line.substring(p), Integer.parseInt((String) t.elementAt(1)),
		    (String) t.elementAt(2)));
	    }
	} finally {
	    in.close();
	}
    }

    /**
     * Drops the entries of a database that is deleted or replaced.
     */
    public static synchronized void removeIndex(String name)
    {
	for (int i = entries.size() - 1; i >= 0; i--)
	    if (name.equals(((Entry) entries.elementAt(i)).source))
		entries.removeElementAt(i);
	if (fileName == null)
	    return;
	try {
	    FileOutputStream out = new FileOutputStream(fileName);
	    PrintStream print = new PrintStream(out);
	    for (int i = 0; i < entries.size(); i++) {
		Entry e = (Entry) entries.elementAt(i);
		print.println(TimeUtil.format(e.date) + " " + e.type + " \"" + e.source + "\" "
		    + e.text);
	    }
	    print.close();
	} catch (IOException e) {
	}
    }
}
