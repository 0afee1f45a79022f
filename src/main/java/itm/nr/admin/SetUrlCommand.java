/*
 * Checks five arguments in turn (weighting, URL, type key, subtype key and format) and then passes
 * them to FileListCommands.writeEntry. Each failed check returns status 1: too few arguments, a
 * key rejected by isTypeKey or isSubTypeKey, a weighting other than T, F, - or +, a URL that
 * java.net.URL cannot parse, a key that typeCode or subTypeCode cannot map, or a format other than
 * T or F. A write failure gives status 39, success gives 0 OK, and no path calls sendEnd().
 */
package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

class SetUrlCommand extends FileListCommands
  implements Command {
    public SetUrlCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
        this.request = request;
        Vector args = this.request.getArgs();
        String weighting;
        String url;
        String typeKey;
        String subTypeKey;
        String format;
        try {
            weighting = (String) args.elementAt(0);
            url = (String) args.elementAt(1);
            typeKey = (String) args.elementAt(2);
            subTypeKey = (String) args.elementAt(3);
            format = (String) args.elementAt(4);
        } catch (ArrayIndexOutOfBoundsException e) {
            sendStatus("1 Syntax Error");
            return;
        }
        if (!FileListCommands.isTypeKey(typeKey) ||
              !FileListCommands.isSubTypeKey(subTypeKey)) {
            sendStatus("1 Syntax Error");
            return;
        }
        if (!weighting.equals("T") &&
              !weighting.equals("F") &&
              !weighting.equals("-") &&
              !weighting.equals("+")) {
            sendStatus("1 Syntax Error");
            return;
        }
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            sendStatus("1 Syntax Error");
            return;
        }
        try {
            // The returned code is discarded, because this call only checks that the key maps to a
            // code. writeEntry still receives the key itself.
            FileListCommands.typeCode(typeKey);
        } catch (ItemNotFoundException e) {
            sendStatus("1 Syntax Error");
            return;
        }
        try {
            FileListCommands.subTypeCode(subTypeKey);
        } catch (ItemNotFoundException e) {
            sendStatus("1 Syntax Error");
            return;
        }
        if (!format.equals("T") &&
              !format.equals("F")) {
            sendStatus("1 Syntax Error");
            return;
        }
        try {
            FileListCommands.writeEntry(weighting, url, typeKey,
              subTypeKey, format);
        } catch (IOException e) {
            sendStatus("39 Unable to set URL");
            return;
        }
        sendStatus("0 OK");
    }
}
