/*
 * Reports inversion progress. InversionThread.copyStats fills two Counters, which are sent as
 * "PROGRESS <numDocs> <total>". An EXCEPTION line follows only when the thread's error message is
 * non-empty.
 */
package itm.nr.admin;

import itm.nr.util.Counter;

import java.io.PrintStream;

class ProgressCommand extends IndexCommands
  implements Command {
    public ProgressCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        sendStatus("0 OK");
        Counter numDocs = new Counter();
        Counter total = new Counter();
        InversionThread.
          copyStats(numDocs, total);
        sendLine("PROGRESS " + numDocs.value +
          " " + total.value);
        String msg = InversionThread.
          getErrorMessage();
        if (msg.length() != 0)
            sendLine("EXCEPTION \"" +
              msg + "\"");
        sendEnd();
    }
}
