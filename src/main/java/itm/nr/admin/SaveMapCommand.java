/*
 * Answers saveMap by calling FileMapCommand.saveMap. It replies OK on success, or the
 * unable-to-save-map status if an IOException occurs.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implements saveMap
 */
class SaveMapCommand extends FileMapCommand implements Command {

    public SaveMapCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        try {
            FileMapCommand.saveMap();
        } catch (IOException e) {
            sendStatus(ResponseCodes.UNABLE_TO_SAVE_MAP);
            return;
        }
        sendStatus(ResponseCodes.OK);
    }
}
