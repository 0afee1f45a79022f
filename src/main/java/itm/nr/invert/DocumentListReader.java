/*
 * Walks a document list file one entry at a time. The constructor reads the whole file once to
 * count entries, then reopens it so readNext starts at the first entry; atEnd compares entries
 * handed out with that count.
 */
package itm.nr.invert;

import itm.nr.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class DocumentListReader {
	private DataInputStream input;
	private int count;				// count of documents in list
	private int readCount;			// count of read documents
	private String fileName;

	public DocumentListReader(String fileName) throws IOException, MalformedURLException, FileNotFoundException {
		this.fileName = fileName;
		input = new DataInputStream(new FileInputStream(this.fileName));
		DocumentListEntry entry;
		entry = new DocumentListEntry();
		// The decrement cancels the loop increment, so lines that throw ItemNotFoundException are
		// not counted: three good lines and one bad give a count of 3.
		for (count = 0; ; count++) {
			try {
				entry.readEntry(input);
			} catch(ItemNotFoundException e) { count--; }
			catch(EOFException e) {
				reset();
				return;
			}
			catch(IOException e) {
				input.close();
				throw e;
			}
			catch(RuntimeException e) {
				input.close();
				throw e;
			}
		}
	}
	
	/**
	 * Skips lines that throw ItemNotFoundException; reading past the last line surfaces an
	 * EOFException.
	 */
	public DocumentListEntry readNext() throws IOException, MalformedURLException {
		DocumentListEntry entry = new DocumentListEntry();
		// skip malformed lines until a valid entry is read
		while (true) {
			try {
				entry.readEntry(input);
				break;
			} catch(ItemNotFoundException e) {
				continue;
			}
		}
		readCount++;
		return entry;
	}

	public int getCount() {
		return count;
	}
	
	public boolean atEnd() {
		if (readCount != count)
			return false;
		else
			return true;
	}

	/**
	 * Reopens the file at its start; count is kept, since the file is not recounted.
	 */
	public void reset() throws IOException {
		input.close();
		input = new DataInputStream(new FileInputStream(fileName));
		readCount = 0;
	}

	/**
	 * Ignores a null stream and any error on close.
	 */
	public void close() {
		try {
			if (input == null)
				return;
			input.close();
		} catch(IOException e) {
			return;
		}
	}

	protected void finalize() {
		this.close();
	}
}
