package itm.nr.admin;

import itm.nr.catalog.FormatTemplateCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Dispatches the catalog and contents commands. The second constructor
 * creates a dispatcher without commands.
 * <p>
 * The static methods manage a temporary file that is used to rewrite a
 * contents file; they are used by the command handlers, not by the
 * dispatcher itself.
 */
public class ContentsCommands extends CommandDispatcher
{
	/**
	 * These are the return codes of commitTemp. LISTED and REFERENCED mean an empty rewrite left
	 * the contents file in place.
	 */
	protected static final int RESULT_OK = 0;
	protected static final int RESULT_REFERENCED = 1;
	protected static final int RESULT_LISTED = 2;

	protected static final String COMMAND_SET_CONTENTS = "SET_CONTENTS";

	// name of temporary file
	protected static final String TEMP_FILE_NAME = "xxx.tmp";

	// the print stream for writing the temporary file
	protected static PrintStream tempPrint;

	// the fileoutputstream for tempPrint
	protected static FileOutputStream tempStream;

	// number of lines written to the temporary file
	private static int lineCount;

	// the current index directory
	private static String directory;

	// the current file to edit
	private static String fileName;

	/**
	 * Standard constructor that initializes the class to dispatch NRCP
	 * requests on the given print stream. The constructor defines the a list
	 * of commands as (command, object) pairs in a hashtable from which the
	 * command handler can find them. The hashtable is declared in the
	 * superclass {@link itm.nr.admin.CommandDispatcher} so all command
	 * dispatchers work identical.
	 *
	 * @param out the print stream to use for command results
	 */

	public ContentsCommands (PrintStream out)
	{
		super (out);

		// Each instance builds its own table. The keys are the command words this dispatcher
		// handles.
		super.commands = new Hashtable ();
		super.commands.put ("GET_CATALOG",
				new ListNrIndexesCommand (out));
		super.commands.put ("GET_TAGS",
				new TagsCommand (out));
		super.commands.put ("GET_CONTENTS",
				new GetFormatCommand (out));
		super.commands.put ("NEW_CONTENTS",
				new SetFormatCommand (out));
		super.commands.put ("SAVE_CONTENTS",
				new DeleteTemplateCommand (out));
		super.commands.put (ContentsCommands.COMMAND_SET_CONTENTS,
				new SetContentsCommand (out));
		super.commands.put ("GET",
				new GetCommand (out));
		super.commands.put ("SET",
				new SetCommand (out));
	}
	
	/** constructor that registers no commands
	 * 
	 * @param out the print stream to use for command results
	 * @param n unused
	 */
	public ContentsCommands (PrintStream out, int n) 
	{
		// No command table is assigned here.
		super(out); 
	}

	/**
	 * Opens a temporary contents file in the given directory for writing.
	 * Any temporary file still open is discarded first.
	 *
	 * @param directoryPath the current working directory
	 *
	 * @param contentsFileName the name of the contents file to rewrite
	 *
	 * @throws java.io.IOException on any IO error
	 */
	protected static void openTemp (String directoryPath,
			String contentsFileName)
			throws IOException
	{

		// make sure other temp file is closed
		discardTemp ();

		// set paramaters
		ContentsCommands.directory = directoryPath;
		// The directory is replaced only after discardTemp, so the previous temporary file is
		// deleted from its own directory.
		ContentsCommands.fileName = contentsFileName;

		// no stream being used, nothing written
		tempPrint = null;
		// The streams are cleared before anything below can throw, so a failed open leaves
		// writeTempLine and commitTemp refusing to work.
		tempStream = null;
		lineCount = 0;

		// see if existing contents file can be written on

		File f = new File (
				directoryPath + '/' + contentsFileName);
		// A missing contents file is accepted because the commit creates it. An existing one must
		// be writable, or nothing is opened.
		if (f.exists ())
		{
			if (!f.canWrite ())
			{
				throw new IOException ();
			}
		}

		// open the temporary file in the same directory

		tempStream = new FileOutputStream (
				directory + '/' + ContentsCommands.TEMP_FILE_NAME);
		// The temporary file lives in the target directory so that commitTemp can rename it into
		// place.
		tempPrint = new PrintStream (tempStream);
	}

	/**
	 * Writes a line to the temporary contents file that is being edited.
	 *
	 * @param line the line to write
	 *
	 * @throws java.io.IOException on any IO error
	 */

	protected static void writeTempLine (String line) throws IOException
	{

		// Writing without a successful openTemp is reported as an IOException.
		if (tempPrint == null)
		{
			throw new IOException ();
		}
		tempPrint.println (line);
		// The count decides whether commitTemp replaces the contents file or deletes it.
		lineCount++;
	}

	/**
	 * Closes and deletes the contents file that is being
	 * written. Closes no open files if no file is
	 * currently being written (never opened, set contents
	 * finished or this method was called before).
	 */

	public static void discardTemp ()
	{

		// nothing open to be closed
		if (tempPrint == null)
		{
			return;
		}

		tempPrint.flush ();
		tempPrint.close ();
		try
		{
			// Close errors are ignored so that the temporary file is still deleted.
			tempStream.close ();
		}
		catch (IOException e)
		{
		}

		// delete the temporary file just written
		new File (directory + '/' + ContentsCommands.TEMP_FILE_NAME)
				.delete ();
		tempPrint = null;
		tempStream = null;
	}

	/**
	 * Commits the contents file to disk and deletes the contents
	 * file, if empty.
	 *
	 * @return one of
	 * {@link itm.nr.admin.ContentsCommands#RESULT_OK},
	 * {@link itm.nr.admin.ContentsCommands#RESULT_REFERENCED}, or
	 * {@link itm.nr.admin.ContentsCommands#RESULT_LISTED}.
	 *
	 * @throws java.io.IOException on any IO error
	 */
	protected static int commitTemp () throws IOException
	{

		// nothing to be written, nothing open
		if (tempPrint == null)
		{
			throw new IOException ();
		}
		tempPrint.flush ();
		tempPrint.close ();
		try
		{
			tempStream.close ();
		}
		catch (IOException e)
		{
		}
		// The streams are cleared before any outcome, so no exception below leaves the temporary
		// file open.
		tempPrint = null;
		tempStream = null;

		// if no lines have been written delete currently NRC content file
		if (lineCount == 0)
		{

			// delete the temporary file just written

			new File (directory + '/' + ContentsCommands.TEMP_FILE_NAME)
					.delete ();

			// An empty rewrite would delete the contents file. That is refused if the file is a
			// value in the catalog table or is referenced.
			Hashtable fileList = FormatTemplateCatalog.getTemplates ();
			for (Enumeration e = fileList.elements (); e.hasMoreElements ();)
			{
				String filePath = (String) e.nextElement ();
				if (filePath.equals (fileName))
				{

					//the workingFile is one of theactive files, the request
					//returns RESULT_LISTED
					return ContentsCommands.RESULT_LISTED;
				}
			}

			//now see if filename has references
			if (FormatTemplateCatalog.isTemplateUsed (fileName))
			{
				return ContentsCommands.RESULT_REFERENCED;
			}

			// delete resource file
			File f = new File (directory + '/' + fileName);
			// The contents file is deleted only after both checks pass. A failed delete throws.
			if (!f.delete ())
			{
				throw new IOException ();
			}

			// success
			// the temporary file is not renamed
			return ContentsCommands.RESULT_OK;
		}

		// there are data lines
		lineCount = 0;

		File f = new File (directory + '/' + fileName);
		if (f.exists ())
		{
			// The old file is removed first because File.renameTo can fail when the target exists.
			if (!f.delete ())
			{

				// old NRC file can not be deleted
				throw new IOException ();
			}
		}

		f = new File (
				directory + "/" + ContentsCommands.TEMP_FILE_NAME);
		// If the rename fails after the delete, the new data remain only in the temporary file.
		if (!f.renameTo (new File (directory + '/' + fileName)))
		{
			throw new IOException ();
		}

		return ContentsCommands.RESULT_OK;
	}
}
