package itm.nr.admin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Dispatches the GET, NEW, SAVE and SET entry commands. The second
 * constructor creates a dispatcher without commands.
 * <p>
 * The static methods manage a temporary file that is used to rewrite the
 * entries file; they are used by the command handlers, not by the
 * dispatcher itself.
 */
public class EntriesCommands extends CommandDispatcher
{
	/**
	 * Only the exact strings "1", "2" and "3" are valid types. Variants such as "01" are rejected.
	 */
	private static Hashtable validTypes = new Hashtable();

	static
	{
		validTypes.put("1", new Integer(1));
		validTypes.put("2", new Integer(2));
		validTypes.put("3", new Integer(3));
	}

	protected static String entriesFileName;
	protected static PrintStream tempPrint;
	protected static FileOutputStream tempStream;
	// name of user and temp file
	protected static final String USR_FILE_NAME = "Entries.usr";
	protected static final String TMP_FILE_NAME = "Entries.tmp";
	// the entry count
	private static int entryCount;
	// the current index directory
	private static String directory;

	// Standard constructor that initializes the class to dispatch NRCP
	// requests on the given print stream
	public EntriesCommands(PrintStream out)
	{
		super(out);

		this.commands = new Hashtable();
		this.commands.put("GET", new DumpEntriesCommand(out));
		this.commands.put("NEW", new OpenUserEntries(out));
		this.commands.put("SAVE", new SaveEntriesCommand(out));
		this.commands.put("SET", new SetUserField(out));
	}

	public EntriesCommands(PrintStream m, int n)
	{
		super(m);
	}

	protected static void openTemp(String directoryPath) 
		throws IOException
	{
		// Any earlier temporary file is dropped before a new one is opened.
		abortTemp();
		directory = directoryPath;
		tempPrint = null;
		tempStream = null;
		entryCount = 0;
		File f = new File(directory + '/' + entriesFileName);
		// An existing entries file that cannot be written is refused before the temporary file is
		// created.
		if ((f.exists()) && !f.canWrite())
		{
			throw new IOException();
		}

		tempStream = new FileOutputStream(
				(directory + '/' + TMP_FILE_NAME));
		tempPrint = new PrintStream(tempStream);
	}

	protected static boolean isValidType(String type)
	{
		if (validTypes.get(type) == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	protected static void writeEntry(String time, String type, String index) 
		throws IOException
	{
		if (tempPrint == null)
		{
			throw new IOException();
		}
		// Each entry is one line of the form "time=type index".
		tempPrint.println(time + "=" + type + " " + index);
		// The count decides whether commitTemp renames the temporary file or deletes both files.
		entryCount++;
	}

	public static void abortTemp()
	{
		if (tempPrint == null)
		{
			return;
		}
		tempPrint.close();
		try
		{
			tempStream.close();
		}
		catch (IOException e)
		{
		}
		tempPrint = null;
		tempStream = null;
		(new File(directory + '/' + TMP_FILE_NAME)).delete();
		return;
	}

	protected static void commitTemp() throws IOException
	{
		if (tempPrint == null)
		{
			throw new IOException();
		}
		tempPrint.close();
		try
		{
			tempStream.close();
		}
		catch (IOException e)
		{
		}
		tempPrint = null;
		tempStream = null;
		// if no entries have been written, just delete old files
		if (entryCount == 0)
		{
			// With zero entries both files are deleted. If either delete fails, the commit throws;
			// a missing entries file is not an error.
			File f = new File(directory + '/' + entriesFileName);
			if (f.exists() && !f.delete())
			{ 
				throw new IOException();
			}
			if (!(new File(directory + '/' + TMP_FILE_NAME)).delete())
			{
				throw new IOException();
			}
		}
		else
		{
			entryCount = 0;
			File f = new File(
					directory + '/' + entriesFileName);
			if (f.exists())
			{
				// The old file is removed first because File.renameTo can fail when the target
				// exists.
				if (!f.delete())
				{
					throw new IOException();
				}
			}
			f = new File(directory + '/' + TMP_FILE_NAME);
			if (!f.renameTo(new File(
					directory + '/' + entriesFileName)))
			{
				throw new IOException();
			}
		}
	}
}
