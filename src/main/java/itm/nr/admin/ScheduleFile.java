package itm.nr.admin;

import itm.nr.util.Log;
import itm.nr.util.Tokenizer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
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
	save();
    }

    public static synchronized Vector getEntries()
    {
	return (Vector) entries.clone();
    }

    /**
     * Adds a request to run at the given time; the entries stay in time order.
     */
    public static synchronized void schedule(Date time, String request, int type, String name)
    {
	Entry entry = new Entry(time, request, type, name);
	int i = 0;
	while (i < entries.size() && !entry.isBefore((Entry) entries.elementAt(i)))
	    i++;
	entries.insertElementAt(entry, i);
	save();
    }

    /**
     * Takes out and returns the entries whose time has come.
     */
    public static synchronized Vector removeDue(Date now)
    {
	Vector due = new Vector();
	for (int i = entries.size() - 1; i >= 0; i--)
	    if (!((Entry) entries.elementAt(i)).date.after(now)) {
		due.insertElementAt(entries.elementAt(i), 0);
		entries.removeElementAt(i);
	    }
	if (due.size() > 0)
	    save();
	return due;
    }

    private static void save()
    {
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
	    Log.log("ScheduleFile", e, "while writing " + fileName);
	}
    }
}
