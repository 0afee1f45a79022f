package itm.nr.admin;

/**
 * Implemented on message handlers.
 *
 * @see CommandHandler
 */
public interface MessageHandler {
	/**
	 * Handle a message.
	 *
	 * @param message the message to handle
	 */
	public void handle(Message message);
}
