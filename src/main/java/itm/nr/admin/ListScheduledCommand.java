package itm.nr.admin;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements the list_scheduled command that can be used to get the list of 
 * currently scheduled requests. Each entry is written as time stamp, request,
 * quoted index name and type.
 */
class ListScheduledCommand extends ScheduleCommand implements Command
{
	public ListScheduledCommand(PrintStream m)
	{
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{
		this.request = r;
		
		this.sendStatus("0 OK");
		Vector list = ScheduleFile.getEntries();

		for (int i = 0; i < list.size(); i++)
		{
			Entry entry = (Entry) list.elementAt(i);
			// The request is unquoted and may contain spaces. The index name is quoted, so an
			// empty name appears as "".
			this.sendLine(TimeUtil.format(entry.date) + " " + entry.text
			        + " " + "\"" + entry.source + "\"" + " " + entry.type);
		}

		this.sendEnd();
	}
}
