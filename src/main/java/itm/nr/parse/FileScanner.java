/*
 * Opens a local file named by a file URL and serves its characters through a CharStream chosen by
 * size. read, seek and position delegate to that stream. open must run first, because every other
 * method uses reader or size.
 */
package itm.nr.parse;

import itm.nr.url.UrlUtil;
import itm.nr.util.Config;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

public class FileScanner extends Resource {
	private int size;
	protected CharStream reader;

	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * Open the local file named by the URL and set up a reader for it.
	 * 
	 * @exception IOException
	 *                failed to open the file.
	 */
	public void open(URL url) throws IOException {
		FileInputStream in;
		String fileNormal = UrlUtil.decode(url.getFile());
		// Handles a path like /C|/dir/a.txt: the bar becomes a colon and the leading slash is
		// dropped, giving C:/dir/a.txt.
		if (fileNormal.indexOf('|') > 0) {
			fileNormal = fileNormal.replace('|', ':').substring(1);
		}
		try {
			in = new FileInputStream(fileNormal);
		} catch (IOException ex) {
			String fileProtected = UrlUtil.decode(url.toString());
			fileProtected = fileProtected.substring("file://".length());
			fileProtected = fileProtected.replace('|', ':');
			try {
				in = new FileInputStream(fileProtected);
			} catch (IOException ex2) {
				throw new IOException("Unable to open " + fileProtected);
			}
		}
		try {
			size = in.available();
			// A count of zero, or more than Config.bufferLimit(), selects a StreamSource.
			// Otherwise the whole size is buffered. With a count of zero, the size is taken from
			// the StreamSource.
			if ((size == 0) || (size > Config.bufferLimit())) {
				reader = new StreamSource(in);
				if (size == 0) {
					size = ((StreamSource) reader).size();
				}
			} else {
				reader = new BufferedSource(in, size);
			}
		} finally {
			in.close();
		}
		seek(0);
	}

	public void release() {
		if (reader != null) {
			reader.close();
		}
	}

	public char read() throws EOFException, IOException {
		return reader.read();
	}

	public void seek(int pos) throws IOException {
		reader.seek(pos);
	}

	public int position() {
		return reader.position();
	}

	public int length() throws IOException {
		return size;
	}
}
