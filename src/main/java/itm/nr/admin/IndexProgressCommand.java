package itm.nr.admin;

import itm.nr.util.ProgressHolder;

import java.io.PrintStream;

/**
 * Implements the index_progress command that reports the progress of the
 * current index operation and the last exception raised by the indexer.
 */
class IndexProgressCommand 
	extends DispatchedCommandBase implements RequestHandler
{
	public IndexProgressCommand(PrintStream m) 
	{
		super(m, 0);
	}

	public void execute(CommandRequest r)
	{
		this.request = r;
		// The status comes first, so the client always sees OK before the PROGRESS line.
		this.writeStatus("0 OK");
		ProgressHolder processed = new ProgressHolder();
		ProgressHolder total = new ProgressHolder();

		// Both holders are filled as out-parameters.
		IndexerMonitor.getProgress(processed, total);
		this.writeLine("PROGRESS "+processed.value+" "+total.value);

		String exception = IndexerMonitor.getLastException();

		// An empty string means no exception is recorded, and then no EXCEPTION line is sent.
		if (exception.length() != 0)
		{
			this.writeLine("EXCEPTION \""+exception+"\"");
		}

		this.end();
	}
}
