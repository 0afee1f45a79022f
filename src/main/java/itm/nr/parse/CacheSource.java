package itm.nr.parse;

import itm.nr.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A simple input source that reads content from an HTTP response and 
 * stores it in a file.
 */
public class CacheSource extends ContentSourceBase {
	
	/** current index into file names */
	private int nextFileIndex;
	
	/** 
	 * The directory where cache files are placed.
	 */	
	private static final String CACHE_DIR= "cache";	
	
	/**
	 * The base of the cache file name.
	 */
	private static final String FILE_BASE= "httpget";
	
	/**
	 * The temporary file name.
	 */
	private static final String TEMP_FILE_NAME= FILE_BASE + ".tmp";	
	
	/** Input file from which scanners read their data */
	protected RandomAccessFile file;
	
	/** 
	 * Constructor. Set up the file and write the response to it.
	 * @param in Open HTTP Response input connection.
	 */
	public CacheSource(InputStream in) 
			throws IOException {
		int k;
		String cacheFileName;
		
		logName= getClass().getName();
		cacheFileName= chooseCacheFileName();
		try {
			file= new RandomAccessFile(cacheFileName, "rw");
		} catch (IOException e) {
			// The original exception is replaced by one naming the file.
			throw new IOException("Unable to open " + cacheFileName);
		}
		if (in != null) {
			try {
			while ((k= in.read()) >= 0) {
				// Each byte is stored as one byte, so readChar yields values 0 to 255 with no
				// charset decoding.
				file.writeByte((char) k);
			}
			// Rewind so the first readChar returns the first byte of the response.
			file.seek(0);
			} catch (IOException e) {
				try {
					file.close();
				} catch (IOException ignored) { }
				throw e;
			}
		}
	}
	
	/** 
	 * Read the next character or raise EOF.
	 */
	public char readChar() throws IOException {
		int k;
		
		// read() gives -1 at end of file; this becomes EOFException.
		if ((k= file.read()) < 0)
			throw new EOFException();
		return (char) k;
	}
	
	public void seekTo(int position) throws IOException {
		file.seek(position);
	}


	public int getPosition() {
		long offset= 0l;
		
		try {
			offset= file.getFilePointer();
		} catch (IOException e) { }
		// Returns 0 if the pointer cannot be read.
		return (int) offset;
	}
	
	public void close() {
		try {
			file.close();
		} catch (IOException e) {
			Log.log(logName, "Failed to close the cache file", 1);
		}
	}
	
	public int getLength() {
		int length= 0;
		try {
			length= (int) file.length();
		} catch (IOException e) { }
		return length;
	}

	private String chooseCacheFileName() {
		String fullName;
		File target;
		
		target= new File(CACHE_DIR);
		if (! target.exists()) {
			if (! target.mkdir()) {
				Log.log(logName, "Could not create cache directory\n", 1);	
				return TEMP_FILE_NAME;
			}
		} else if (! target.isDirectory()) {
			Log.log(logName, "Could not create cache directory\n", 1);
			return TEMP_FILE_NAME;
		}
		// Tries httpget.0 to httpget.999 and deletes an old file to reuse its name; every new
		// source starts from 0.
		while (nextFileIndex < 1000) {
			fullName= CACHE_DIR + '/' 
				+ FILE_BASE + "." + nextFileIndex;
			target= new File(fullName);
			if (! target.exists()) {
				return fullName;
			} else if (target.isFile()) {
				if (target.delete()) {
					return fullName;
				}
				Log.log(logName, "Could not delete " + fullName 
						+ "\n", 2);
			} else {
				Log.log(logName, "Could not delete " + fullName 
					+ "\n", 2);
			}
			nextFileIndex++;
		}
		Log.log(logName, "Ran out of working file names, "
			+ "please delete httpreader.* in NRServer directory\n", 
			1);
		return TEMP_FILE_NAME;
	}
	
}
