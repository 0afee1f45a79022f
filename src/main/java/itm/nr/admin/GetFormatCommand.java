/*
 * Sends a format template file, named by the first argument and read from the
 * FormatTemplateCatalog directory, line by line after "0 OK". Before the file is opened,
 * isInDirectory checks that the name does not resolve outside that directory. A missing argument
 * gives status 1. A name outside the directory, a missing file or a file that cannot be opened
 * gives status 17.
 */
package itm.nr.admin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class GetFormatCommand extends ContentsCommands
  implements Command {
    public GetFormatCommand(PrintStream stream) {
        super(stream, 0);
    }
    /**
     * Every exit, errors included, ends with sendEnd() after its status line.
     */
    public void execute(NrcpRequest request) {
		this.request = request;
        Vector args = request.getArgs();
        String fileName;
        try {
            fileName = (String)
              args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            sendEnd();
            return;
        }
        String dir =
          itm.nr.catalog.FormatTemplateCatalog.getDirectory();
        File file = new File(dir, fileName);
        boolean inside;
        try {
            inside = isInDirectory(dir, fileName);
        } catch (IOException e) {
            // If the canonical paths cannot be resolved, the name counts as outside the directory,
            // so the reply is status 17 and no exception escapes.
            inside = false;
        }
        if (!inside || !file.exists()) {
            sendStatus("17 No such format " +
              "template");
            sendEnd();
            return;
        }
        FileInputStream stream;
        try {
            stream = new FileInputStream(dir
              + '/' + fileName);
        } catch (IOException e) {
            sendStatus("17 No such format " +
              "template");
            sendEnd();
            return;
        }
        DataInputStream in = new
          DataInputStream(stream);
        sendStatus("0 OK");
        while (true) {
            String line;
            try {
                line = in.readLine();
            } catch (IOException e) {
                // A read error stops the copy quietly. The reply has already begun with 0 OK, so
                // it still closes normally with sendEnd().
                break;
            }
            if (line == null)
                break;
            sendLine(line);
        }
        try {
            stream.close();
        } catch (IOException e) { }
        sendEnd();
    }
    private static boolean isInDirectory(String dir,
      String fileName) throws IOException {
        // Both paths are made canonical so that ".." parts and symbolic links are resolved before
        // the comparison. For dir "/t" and fileName "../x", path becomes "/x", which does not
        // start with "/t/", so the result is false.
        String base = new File(dir + '/').getCanonicalPath();
        String path = new File(dir + '/' + fileName)
          .getCanonicalPath();
        // The trailing separator stops a sibling such as "/tx/f" from matching a base of "/t".
        if (!base.endsWith(File.separator))
            base += File.separator;
        return path.startsWith(base);
    }
}
