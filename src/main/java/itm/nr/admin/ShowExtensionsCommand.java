package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class ShowExtensionsCommand extends $32
  implements $114 {
    public ShowExtensionsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $333($165 request) {
		$1335 = request;
        $892("0 OK");
        try {
            // An IOException here is ignored, and the reply still closes with $890().
            $76("etc" + '/' + "Ext.lst");
        } catch (IOException e) { }
        $890();
    }
}
