/*
 * Answers loadStopTermFile by sending OK, calling loadFile on etc/StopWord.lst, and then sending
 * END.
 */
package itm.nr.admin;

import java.io.PrintStream;

/**
 * Implements loadStopTermFile
 */
class LoadStopWordsCommand extends StopWordList implements Command {

    public LoadStopWordsCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        sendStatus(ResponseCodes.OK);
        // The path is relative, so it resolves against the working directory of the process.
        loadFile("etc" + '/' + "StopWord.lst");
        sendEnd();
    }
}
