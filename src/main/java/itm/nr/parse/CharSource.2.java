package itm.nr.parse;

import java.io.IOException;

/**
 * Defines an interface for a text source available to 
 * ContentReader.  The interface provides simple random access
 * to the source.
 */
public abstract class CharSource {

	/** Name of the source */
	protected String label;

	public abstract char readChar() throws IOException;
	public abstract void seekTo(int position)
		throws IOException;
	public abstract int getPosition();
	/**
	 * Default close does nothing, so sources without resources need not override it.
	 */
	public void close() { }
		
}
