package itm.nr.invert;

import itm.nr.util.ProgressCallback;

public interface ItemHandler {
	/**
	 * Receives each item together with the name of the file it came from.
	 */
	public void handle(ProgressCallback item, String fileName) throws Exception;
	public void end();
}
