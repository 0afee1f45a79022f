package itm.nr.invert;

import itm.nr.util.$273;

public interface ItemHandler {
	/**
	 * Receives each item together with the name of the file it came from.
	 */
	public void handle($273 item, String fileName) throws Exception;
	public void end();
}
