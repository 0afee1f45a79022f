package itm.nr.admin;

import itm.nr.url.$292;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * This command is used to set the Url mapping of a catalog. The arguments are
 * the URL and the directory it maps to.
 */
class SetMapRequestCommand extends $32 implements $114 {
    /**
         * Creates a new SetMapRequestCommand
         */
    public SetMapRequestCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command.
         */
    public void $333($165 request) {
        this.$1335 = request;
        Vector args = this.$1335.$547();
        String url = null;
        File dir = null;

        try {
            // Both arguments pass through $292.$1071. new URL() only checks the form and its
            // result is discarded.
            url = $292.$1071((String) args.elementAt(0));
            new URL(url);
            dir = new File($292.$1071((String) args.elementAt(1)));
        } catch (ArrayIndexOutOfBoundsException e) {
            $892("1 Syntax Error");
            return;
        } catch (MalformedURLException e) {
            $892("1 Syntax Error");
            return;
        }

        // does this directory exist?
        if (!dir.isDirectory() || !dir.exists()) {
            $892("25 Invalid directory");
            return;
        }

        try {
            // An IOException while storing the mapping answers "26 Unable to set map".
            $32.$72(url, dir.toString());
        } catch (IOException e) {
            $892("26 Unable to set map");
            return;
        }

        $892("0 OK");
    }

}
