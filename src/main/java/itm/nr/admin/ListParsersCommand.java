/*
 * Replies "0 OK" and then sends each key of the table returned by DocumentReader.getTypeCodes(),
 * quoted on its own line, before calling sendEnd().
 */
package itm.nr.admin;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

class ListParsersCommand extends FileMapCommand
  implements Command {
    public ListParsersCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        sendStatus("0 OK");
        Hashtable ext =
          itm.nr.parse.DocumentReader.
          getTypeCodes();
        // Hashtable keys have no defined order, so the lines arrive in no fixed sequence.
        Enumeration ex = ext.keys();

        while (ex.hasMoreElements()) {
            String key = (String)
              ex.nextElement();
            sendLine("\"" + key + "\"");
         }
        sendEnd();
    }
}
