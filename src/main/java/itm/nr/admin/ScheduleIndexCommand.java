package itm.nr.admin;

import itm.nr.catalog.DatabaseCatalog;

import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Implements the schedule_index command which schedules the request that
 * follows the arguments for execution at a given time. The arguments are the
 * time stamp, the entry type and the index name.
 */
class ScheduleIndexCommand extends ScheduleCommand implements Command
{
	public ScheduleIndexCommand(PrintStream m)
	{
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{

		this.request = r;
		Vector rqArgs = this.request.getArgs();
		Date stamp;
		int type;
		String indexName;
		try
		{
			stamp = TimeUtil.parse((String) rqArgs.elementAt(0));
			type = Integer.parseInt((String) rqArgs.elementAt(1));
			indexName = (String) rqArgs.elementAt(2);
		}
		catch (Exception e)
		{
			this.sendStatus("1 Syntax Error");
			return;
		}
		
		// Only names longer than one character are checked against the catalog. Shorter names are
		// scheduled unchecked.
		if (indexName.length() > 1)
		{
			// check that the indexName exists
			if (DatabaseCatalog.getPath(indexName) == null)
			{
				this.sendStatus("12 No such NRindex");
				return;
			}
		}

		if (!Entry.isValidType(type))
		{
			this.sendStatus("1 Syntax Error");
			return;
		}

		String completeRequest = this.request.getRaw();
		String version = NrcpRequest.getVersion();

		// the request to schedule starts at the next protocol header
		int p = completeRequest.indexOf(version, version.length());

		if (p < 0)
		{
			this.sendStatus("1 Syntax Error");
			return;
		}

		String req = completeRequest.substring(p);
		Date now = new Date();
		// The time is checked only after the whole request has been validated.
		if (now.after(stamp))
		{
			this.sendStatus("31 Specified time has passed");
			return;
		}

		ScheduleFile.schedule(stamp, req, type, indexName);
		this.sendStatus("0 OK");
		return;
	}
}
