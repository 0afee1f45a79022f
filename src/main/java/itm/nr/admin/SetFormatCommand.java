/*
 * Opens a format template, named by the first argument inside the FormatTemplateCatalog directory,
 * through ContentsCommands.openTemp. A name whose canonical path falls outside that directory is
 * turned into an IOException, so it gets the same status 34 as an open failure. A missing argument
 * gives status 1, and no path calls sendEnd().
 */
package itm.nr.admin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetFormatCommand extends ContentsCommands
  implements Command {
    public SetFormatCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
		this.request = request;
        Vector args = request.getArgs();
        String fileName;
        try {
            fileName = (String)
              args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            return;
        }
        String dir =
          itm.nr.catalog.FormatTemplateCatalog.getDirectory();
        try {
            if (!isInDirectory(dir, fileName))
                throw new IOException(fileName);
            ContentsCommands.openTemp(dir, fileName);
        } catch (IOException e) {
            sendStatus("34 Cannot open format template");
            return;
        }
        sendStatus("0 OK");
    }
    /**
     * Uses the same canonical-prefix test as GetFormatCommand. A name such as "../x" resolves
     * outside dir, so the method returns false.
     */
    private static boolean isInDirectory(String dir,
      String fileName) throws IOException {
        String base = new File(dir + '/').getCanonicalPath();
        String path = new File(dir + '/' + fileName)
          .getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        return path.startsWith(base);
    }
}
