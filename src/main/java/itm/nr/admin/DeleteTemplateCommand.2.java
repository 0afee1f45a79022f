/*
 * Handles the deleteTemplate request by calling the shared TemplateCommand.removeTemplate and
 * turning its result or exception into exactly one status line.
 */
package itm.nr.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implements deleteTemplate
 */
class DeleteTemplateCommand extends TemplateCommand implements MessageHandler {

    public DeleteTemplateCommand(PrintStream out) {
        super(out, 0);
    }

    public void execute(Message request) {
        this.request = request;
        try {
            // Result 1 and result 2 each send their own refusal status and stop. Any other value
            // falls through to OK below.
            switch (TemplateCommand.removeTemplate()) {
                case 1:
                    sendStatus(ResponseCodes.UNABLE_TO_DELETE_REFERENCED_FORMAT_TEMPLATE);
                    return;
                case 2:
                    sendStatus(ResponseCodes.CANNOT_DELETE_DEFAULT_TEMPLATE);
                    return;
            }
        } catch (IOException e) {
            sendStatus(ResponseCodes.UNABLE_TO_SAVE_FORMAT_TEMPLATE);
            return;
        }
        sendStatus(ResponseCodes.OK);
    }
}
