package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implements the delete_template command that removes the current format
 * template. Referenced templates and the default template are not deleted.
 */
class DeleteTemplateCommand extends ContentsCommands implements Command
{
	public DeleteTemplateCommand(PrintStream m)
	{
		super(m, 0);
	}

	public void execute(NrcpRequest r)
	{
		this.request = r;
		
		// try to remove the template
		try
		{
			// 1 means the template is still referenced and 2 means it is the default. Any other
			// value counts as removed.
			switch(ContentsCommands.commitTemp())
			{
				// template still referenced
				case RESULT_REFERENCED:
					this.sendStatus("20 Unable to delete referenced format template");
					return;
				// default template
				case RESULT_LISTED:
					this.sendStatus("47 Cannot delete default template");
					return;
				default:
					break;
			}
		}
		catch(IOException e)
		{
			// An IO failure during removal is reported with the save-template status code.
			this.sendStatus("40 Unable to save format template");
			return;
		}
		
		this.sendStatus("0 OK");
	}
}
