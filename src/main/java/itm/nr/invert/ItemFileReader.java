package itm.nr.invert;

import itm.nr.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Counts the readable records with one full pass in the constructor, then reopens the file so
 * reading starts from the first record again.
 */
public class ItemFileReader {
	private String fileName;
	private int recordCount;
	private int readCount;
	private DataInputStream input;
	
	public ItemFileReader(String name) 
			throws IOException, MalformedURLException, FileNotFoundException {
		fileName = name;
		input = new DataInputStream(new FileInputStream(fileName));
		$296 tmp = new $296();
		recordCount = 0;
		try {
			for (;;) {
				try {
					tmp.$1078(input);
				} catch (ItemNotFoundException e) {
					// invalid entries are not counted
					recordCount--;
				}
				// A record that throws ItemNotFoundException was already decremented in the catch,
				// so it nets to zero here.
				recordCount++;
			}
		} catch (EOFException e) {
			// end of file: all records counted
		} catch (IOException e) {
			input.close();
			throw e;
		}
		// The stream cannot seek back, so the file is reopened.
		rewind();
	}
	
	/**
	 * Skips invalid records; EOFException propagates once the file is exhausted.
	 */
	public $296 readItem() throws IOException, MalformedURLException {
		$296 result= new $296();
		// skip invalid entries until a valid one is read
		while (true) {
			try {
				result.$1078(input);
				break;
			} catch (ItemNotFoundException e) {
			}
		}
		readCount++;
		return result;
	}
	public int getRecordCount() {
		return recordCount;
	}

	public boolean isAtEnd() {
		if (readCount != recordCount) {
			return false;
		}
		return true;
	}
	public void rewind() throws IOException {
		input.close();
		input= new DataInputStream(new FileInputStream(fileName));
		readCount = 0;
	}
	public void close() {
		try {
			if (input != null) input.close();
		} catch (IOException e) {
		}
	}
	protected void finalize() {
		close();
	}
}
