package itm.nr.admin;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The command for retrieving the tag list.
 * <p>
 *   <b>File location:</b>etc/Tags.lst<br>
 *   <b>Object records:</b>String objects, each the contents of one record
 * </p>
 */
class TagsCommand extends ContentsCommands implements Command 
{
    public TagsCommand(PrintStream out)
    {
        super(out, 0);
    }

    /**
     * Executes the command.  Reads each non-blank line in the tag file
     * and formats them as response objects.
     *
     * @param msg client-provided information
     */
    public void execute(NrcpRequest msg)
    {
        // OK is sent before the file is opened, so a missing file still counts as success, just
        // with an empty list.
        request = msg;
	sendStatus(Responses.OK);

	// open the file
	FileInputStream fis;

	try
          {
            // The path is relative to the server's working directory.
            fis = new FileInputStream ("etc" + '/' + "Tags.lst");
          }
	catch (IOException ex)
          {
            // no list file - no data
            sendEnd();
            return;
          }

	DataInputStream f = new DataInputStream (fis);

	// copy each (nonempty) line to an object
	String row;

	try
          {
            // A read error ends the list quietly. Rows already sent are kept.
            while ((row = f.readLine()) != null) 
              {
                row = row.trim();

                if (row.length() == 0)
                    continue;		// ignore empty records

                // Each row is sent wrapped in double quotes.
                sendLine("\"" + row + "\"");
              }
          }
	catch (IOException ex)
          {
          }

	try
          { 
            fis.close();
          }
	catch (IOException ex){ }

	sendEnd();
        
    }
}
