/*
 * Takes everything after the SET_CONTENTS keyword in the raw request line and passes it to
 * ContentsCommands.writeTempLine. The reply is 0 OK, or status 19 on an IOException.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

class SetContentsCommand extends ContentsCommands
  implements Command {
    public SetContentsCommand(PrintStream stream) {
        super(stream, 0);
    }
    public void execute(NrcpRequest request) {
        this.request = request;
        String line = request.getRaw();
        final String COMMAND = "SET_CONTENTS";
        int index = line.indexOf(COMMAND);
        String contents;
        try {
            // The +1 skips the separator after the keyword. For the bare line "SET_CONTENTS", the
            // start index 13 exceeds the length of 12, so substring throws and contents becomes
            // empty.
            contents =
              line.substring(index + COMMAND.
                length() + 1);
        } catch (StringIndexOutOfBoundsException e) {
            contents = "";
        }
        try {
            ContentsCommands.writeTempLine(contents);
        } catch (IOException e) {
            sendStatus("19 Unable to set contents");
            return;
        }
        sendStatus("0 OK");
    }
}
