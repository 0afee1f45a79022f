package itm.nr.invert;

import itm.nr.util.ProgressCallback;

public interface ItemHandler {
	/**
	 * Inverts the database in dir, reporting its progress to progress.
	 */
	public void handle(ProgressCallback progress, String dir) throws Exception;
	public void end();
}
