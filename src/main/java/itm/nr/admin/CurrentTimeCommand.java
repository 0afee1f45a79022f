package itm.nr.admin;

import java.io.PrintStream;
import java.util.Date;

/**
 * Implements the current_time command that gives the system time of the
 * machine running the NRServer in the NRCP time-stamp format. The time
 * stamp has the local system time without any offset.
 */
class CurrentTimeCommand extends ScheduleCommand implements Command
{
	public CurrentTimeCommand(PrintStream m) 
	{
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{
		this.request = r;
		this.sendStatus("0 OK");

		Date date = new Date();
		// The reply is local time as YYYYMMDDHHMMSS, with no zone offset.
		this.sendLine(TimeUtil.format(date));

		this.sendEnd();
	}
}
