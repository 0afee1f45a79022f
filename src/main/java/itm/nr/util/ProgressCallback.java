package itm.nr.util;

/** An abstract class to allow callbacks from the indexing procedure.
This is used to provide a server feedback on the progress of its work.
*/

public abstract class ProgressCallback {

	/** Override this update method.  It is called whenever part of
	the indexing process is completed. */
	public abstract void update(int percent, int total);
	
}
