/*
 * Collects URLs, one per line, in an index.del file inside a directory, then replays them as an
 * Enumeration. Callers add every entry first, then call rewind to close the writer and open a
 * reader, and then enumerate; the count kept by add bounds the reads.
 */
package itm.nr.invert;

import itm.nr.admin.$152;
import itm.nr.util.$178;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public class DeleteList implements Enumeration, $152 {
	
	private PrintStream writer;
	private DataInputStream reader;
	private int size;
	private int readIndex;
	private String fileName;
	
	public DeleteList(String dir) throws IOException {
		// The directory is joined to the name with no separator, so it should end with one.
		fileName = new StringBuffer(String.valueOf(dir)).append("index.del").toString();
		writer = new PrintStream(new FileOutputStream(fileName));
		size = 0;
	}
	public void delete() {
		closeStreams();
		// Both streams are closed first, so the file is released before $178.$536 gets the list
		// name and path.
		$178.$536(listName(), fileName);
	}
	public void add(String url) {
		writer.println(url);
		size++;
	}
	public boolean hasMoreElements() {
		if (readIndex >= size) {
			return false;
		}
		return true;
	}
	public Object nextElement() {
		String result = null;
		try {
			// Reading past the count, or a failed readLine, yields null.
			if (readIndex < size) {
				result = reader.readLine();
				readIndex++;
			}
		} catch (IOException e) {
		}
		return result;
	}
	/**
	 * The reader is set only here, so rewind must come before nextElement; it also closes the
	 * writer, which ends adding.
	 */
	public void rewind() throws FileNotFoundException {
		readIndex = 0;
		closeStreams();
		reader = new DataInputStream(new FileInputStream(fileName));
	}
	private void closeStreams() {
		if (writer != null) writer.close();
		try {
			if (reader != null) reader.close();
		} catch (IOException e) {
		}
	}
	private String listName() {
		return "DeleteList";
	}
	
}
