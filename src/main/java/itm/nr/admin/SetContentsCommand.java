package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class SetContentsCommand extends $5
  implements $243 {
    public SetContentsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void $830($210 request) {
        $53 = request;
        String line = $53.$705();
        final String COMMAND = "SET_CONTENTS";
        // Takes the text after "SET_CONTENTS" and one separator character. For example,
        // "SET_CONTENTS a b" gives "a b".
        int index = line.indexOf(COMMAND);
        String contents;
        try {
            contents =
              line.substring(index + COMMAND.
                length() + 1);
        } catch (StringIndexOutOfBoundsException e) {
            // If nothing follows the keyword, the start index passes the end, so the contents
            // become empty.
            contents = "";
        }
        try {
            $5.$15(contents);
        } catch (IOException e) {
            $76("19 Unable to set contents");
            return;
        }
        $76("0 OK");
    }
}
