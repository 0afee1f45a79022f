/*
 * Abstract character source with sequential read, seek and position. close does nothing unless
 * overridden.
 */
package itm.nr.parse;

import java.io.IOException;

public abstract class Source {
	protected String label;

	public void close() {
	}

	public abstract char read() throws IOException;

	public abstract void seek(int pos) throws IOException;

	public abstract int position();
}
