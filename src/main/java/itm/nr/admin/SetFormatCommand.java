package itm.nr.admin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetFormatCommand extends $5
  implements $243 {
    public SetFormatCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $830($210 request) {
		$53 = request;
        Vector args = $53.$702();
        String fileName;
        try {
            fileName = (String)
              args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            $76("1 Syntax Error");
            return;
        }
        String dir =
          itm.nr.catalog.$128.$327();
        try {
            // Names that resolve outside the format directory, such as "../x", get the same reply
            // as an open failure.
            if (!isInDirectory(dir, fileName))
                throw new IOException(fileName);
            $5.$17(dir, fileName);
        } catch (IOException e) {
            $76("34 Cannot open format template");
            return;
        }
        $76("0 OK");
    }
    /**
     * Compares canonical paths. The trailing separator on base stops a sibling such as "dir2" from
     * matching "dir".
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
