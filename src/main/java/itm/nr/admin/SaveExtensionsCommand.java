/*
 * Answers saveExtensions by calling FileMapCommand.saveExt. It replies OK on success, or the
 * unable-to-save-extension status if an IOException occurs.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implements saveExtensions
 */
class SaveExtensionsCommand extends FileMapCommand implements Command {

    public SaveExtensionsCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(NrcpRequest request) {
        this.request = request;
        try {
            FileMapCommand.saveExt();
        } catch (IOException e) {
            sendStatus(ResponseCodes.UNABLE_TO_SAVE_EXTENSION);
            return;
        }
        sendStatus(ResponseCodes.OK);
    }
}
