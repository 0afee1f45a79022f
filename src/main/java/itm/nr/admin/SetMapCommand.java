package itm.nr.admin;

import itm.nr.url.UrlEncoder;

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
class SetMapCommand extends FileMapCommand implements Command {
    /**
         * Creates a new SetMapCommand
         */
    public SetMapCommand(PrintStream stream) {
        super(stream, 0);
    }

    /**
         * This method actually executes the command.
         */
    public void execute(NrcpRequest request) {
        this.request = request;
        Vector args = this.request.getArgs();
        String url = null;
        File dir = null;

        try {
            // Both arguments pass through UrlEncoder.decode. new URL() only checks the form, its result is
            // discarded and no connection is made.
            url = UrlEncoder.decode((String) args.elementAt(0));
            new URL(url);
            dir = new File(UrlEncoder.decode((String) args.elementAt(1)));
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            return;
        } catch (MalformedURLException e) {
            sendStatus("1 Syntax Error");
            return;
        }

        // does this directory exist?
        if (!dir.isDirectory() || !dir.exists()) {
            sendStatus("25 Invalid directory");
            return;
        }

        try {
            // An IOException while storing the mapping answers "26 Unable to set map".
            FileMapCommand.putMapping(url, dir.toString());
        } catch (IOException e) {
            sendStatus("26 Unable to set map");
            return;
        }

        sendStatus("0 OK");
    }

}
