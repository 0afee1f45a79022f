package itm.nr.parse;

import itm.nr.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Caches an input stream in a file under the cache directory, for
 * random access reading.
 */
 
public class CacheFile extends Source {

	/** next suffix to try for a cache file name. */
	private int nameIndex;          
        
	/** the directory where cache files reside. */
	private  static final String CACHE_DIR  = "cache";           

	/** the base file name in the cache dir. */
	private  static final String BASE_NAME  = "httpget"; 

	/** the file name used when no cache file name can be picked. */
	private  static final String TEMP_NAME  = "httpget.tmp";

	/** the cached file. */
	protected RandomAccessFile file;  

	/** allocate and open the cache file and copy the input into it.
	 * @param input the stream to cache.
	 * @exception IOException if there is some access problem on the cache 
	 * file.
         */
	public CacheFile(InputStream input) throws IOException  {
	
		// label must be set before pickFileName(), which logs under it.
		label = getClass().getName();
		String cacheName = pickFileName();
		try {
			// "rw" creates the file if it is missing.
			file = new RandomAccessFile(cacheName, "rw");
		}
		catch (IOException e) {
			throw new IOException(new StringBuffer().append("Unable to open ").append(cacheName).toString());
		}
	
		// cache the whole incoming document.
		int cc;
	
		// The whole stream is copied before the constructor returns. The file pointer is left at
		// the end, so callers must seek() before reading.
		try {
			for (;;) {
				cc = input.read();
				if (cc < 0) break; // EOF
				// Only the low 8 bits of each read value are stored, one byte per character.
				file.writeByte((char)cc & 0xff);
			}
		}
		catch (IOException e) {
			close();
			throw e;
		}
	}


	/** get the next character from the cached file, the read point has 
         * been previously set.
	 * @exception EOFException as appropriate.
	 */
	public char read()  throws IOException {

		int cc = file.read();
		// End of data is signalled only by the exception, never by a return value.
		if (cc < 0) throw new EOFException();
		// The byte 0..255 is returned as a char with no charset decoding.
		return (char)cc;
	}
         
	/** set the read point to a new location.
	 * @param count the character file offset where the next character is  
	 * read from the file.
	 * @exception IOException if the cache file is closed or doesn't exist.
	 */
	public void seek(int count) throws IOException {
        file.seek(count);
	}


	/** return the current read point.
     */
	public int position() {
		long p = 0;
		try {
			p = file.getFilePointer();
		}
		catch(IOException e) {
		}
		// This yields 0 if the pointer can't be read.
		return (int)p;
	}


	/** terminate and release the cache file.
         */
	public void close() {
		try {
			file.close();
		}
		catch (IOException e) {
			// A failed close is only logged, never thrown.
			Log.log(label, "Failed to close the cache file", 1);
		}
	}


	/** return the length of this cache file.
	 */
	public int length() {
	
		long size = 0L;
		try {
			size = file.length();
		}
		catch (IOException e) {
		}
		return (int)size;
	}
	

	/** pick a free storage name for the cache in the cache directory,
	 * deleting an old cache file of that name if needed.  Falls back to
	 * the temp name if the directory can't be used or no name is free.
	 */
	private String pickFileName() {
		
		File dir = new File(CACHE_DIR);  
		// mkdir creates only the last directory level, relative to the working directory.
		if (!dir.exists()) {
			if (!dir.mkdir())  {  
				Log.log(label, "Could not create cache directory\n", 1);
				return TEMP_NAME;
			}
		} else if (!dir.isDirectory())  {
			Log.log(label, "Could not create cache directory\n", 1);
			return TEMP_NAME;
		}
	
		// Names run from cache/httpget.0 to cache/httpget.999. The first one that doesn't exist,
		// or can be deleted, is used.
		for (; nameIndex < 1000; nameIndex++) {

			String cacheName = new StringBuffer().append(CACHE_DIR).append('/').append(BASE_NAME).append(".").append(nameIndex).toString();
			File file = new File(cacheName);
			if (!file.exists()) return cacheName;
		
			// try to delete it:
			if (file.isFile()) {
				// An old file is reused only if it can be deleted. A directory with that name is
				// skipped.
				if (file.delete()) return cacheName;
				Log.log(label, new StringBuffer().append("Could not delete ").append(cacheName).append("\n").toString(), 2);
			} else 
				Log.log(label, new StringBuffer().append("Could not delete ").append(cacheName).append("\n").toString(), 2);
		}
	
		Log.log(label, "Ran out of working file names, please delete httpreader.* in NRServer directory\n", 1);
		return TEMP_NAME;
	}

}
