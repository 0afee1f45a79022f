package itm.nr.admin;

import itm.nr.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

class SetUrlCommand extends $75
  implements $243 {
    public SetUrlCommand(PrintStream stream) {
        super(stream, 0);
    }
    /**
     * Checks run in this order, and the first failure answers "1 Syntax Error". Only a failure in
     * the final store call answers "39 Unable to set URL".
     */
    public void $830($210 request) {
        $53 = request;
        Vector args = $53.$702();
        String weighting;
        String url;
        String startRecord;
        String endRecord;
        String format;
        // Fewer than five arguments makes elementAt throw, which is reported as a syntax error.
        // Extra arguments are ignored.
        try {
            weighting = (String) args.elementAt(0);
            url = (String) args.elementAt(1);
            startRecord = (String) args.elementAt(2);
            endRecord = (String) args.elementAt(3);
            format = (String) args.elementAt(4);
        } catch (ArrayIndexOutOfBoundsException e) {
            $76("1 Syntax Error");
            return;
        }
        if (!$75.$193(startRecord) ||
              !$75.$197(endRecord)) {
            $76("1 Syntax Error");
            return;
        }
        // The weighting must be exactly T, F, - or +, compared case-sensitively.
        if (!weighting.equals("T") &&
              !weighting.equals("F") &&
              !weighting.equals("-") &&
              !weighting.equals("+")) {
            $76("1 Syntax Error");
            return;
        }
        // The URL is built only to reject text that java.net.URL cannot parse, and is then
        // discarded.
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            $76("1 Syntax Error");
            return;
        }
        try {
            $75.$196(startRecord);
        } catch (ItemNotFoundException e) {
            $76("1 Syntax Error");
            return;
        }
        try {
            $75.$194(endRecord);
        } catch (ItemNotFoundException e) {
            $76("1 Syntax Error");
            return;
        }
        // The format accepts only T or F.
        if (!format.equals("T") &&
              !format.equals("F")) {
            $76("1 Syntax Error");
            return;
        }
        try {
            $75.$189(weighting, url, startRecord,
              endRecord, format);
        } catch (IOException e) {
            $76("39 Unable to set URL");
            return;
        }
        $76("0 OK");
    }
}
