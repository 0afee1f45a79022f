package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class ShowExtensionsCommand extends FileMapCommand
  implements Command {
    public ShowExtensionsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        sendStatus("0 OK");
        try {
            // An IOException here is ignored, and the reply still closes with sendEnd().
            listMap("etc" + '/' + "Ext.lst");
        } catch (IOException e) { }
        sendEnd();
    }
}
