package itm.nr.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 *
 *	Utility routines.
 */
public class Utils {

	////////////////////////////
	// Attributes (public)
	////////////////////////////

	// Counter used as part of temp file name
	public static int tempCounter = 0;

	/**
	 *	Determine if string contains any of the characters in a set.  If
	 *	so, then return index of first occurrance of first character in set.
	 */
	public static int indexOfAny(String source, String delims)
	{
		// Delimiters are tried in the order listed, so the first listed one present wins, not the
		// leftmost. "a,b;c" with ";," gives 3, not 1.
		for (int i = 0; i < delims.length(); i++)
		{
			int index = source.indexOf(delims.charAt(i));
			if (index != -1)
				return index;
		} // for

		return -1;

	} // indexOfAny

	/**
	 *	Determine if string contains any of the characters in a set.  If
	 *	so, then return index of last occurrance.
	 */
	public static int lastIndexOfAny(String source, String delims)
	{
		// Try to find the last instance of any of the chars in the box
		for (int i = source.length() - 1; i >= 0; i--)
		{
			// examine the current char of text
			if (delims.indexOf(source.charAt(i)) != -1)
			{
				// Scanning runs from the end, so this is the highest index of any delimiter.
				return i;
			}
		} // for

		return -1;
	} // lastIndexOfAny

	/**
	 *	Determine if string contains any of the characters in a set.  If
	 *	so, then return last index of the ranges of this object.
	 */
	public static int lastIndexOfAnyInRanges( String source, String delims, Vector ranges ) {
		// ranges holds start/end index pairs of regions to skip, as elements whose toString parses
		// as an int. Only text outside every pair is searched, rightmost part first. "a,b(c,d)e"
		// with [3,7] ignores the comma at 5 and returns 1.
		int right, left, tempIndex;

		//if there are no ranges, then simply do the old way
		if ( (ranges == null) || (ranges.size() == 0) ) {
			return (lastIndexOfAny(source, delims));
		}

		//check for bad number of ranges
		if ( (ranges.size()%2) != 0) {
			// An odd count cannot form start/end pairs.
			return -1;
		}

		//	first look at the text after the last range
		int rightIndex = Integer.parseInt( ranges.elementAt( ranges.size()-1 ).toString() )+1;
		if (rightIndex <= source.length()-1) {
			String rightString = source.substring(rightIndex);
			if(rightString.length()!=0) {
				int secondClaimedStartIndex = lastIndexOfAny(rightString, delims);
				if (secondClaimedStartIndex!=-1) {		//	if found, else ignore
					return (secondClaimedStartIndex+rightIndex);
				}
			}
		}

		// Each gap lies between one pair's end and the next pair's start, both excluded.
		for (int index = ranges.size()-2; index>1; index=index-2) {
			left = Integer.parseInt( ranges.elementAt( index-1 ).toString() );
			if (left+1 <= source.length()-1) {
				right = Integer.parseInt( ranges.elementAt( index ).toString() );
				String workString;
				if (right >= source.length())
					workString = source.substring(left+1);
				else
					workString = source.substring(left+1, right);
				if(workString.length()!=0) {
					//	convert index in the substring back to an index in the source
					for(tempIndex = workString.length()-1;tempIndex>=0;tempIndex--){
						if( delims.indexOf( workString.charAt( tempIndex )) != -1 ){
							// Adds left+1 to map the substring index back to the source.
							return(tempIndex+left+1);
						} // end if
					} // end for
				} // end if
			}
		} // end for

		//now check the first range-the one starting at 0
		left = 0;
		right = Integer.parseInt( ranges.elementAt( 0 ).toString() );
		if ( right > 0 ) {
			String workString;
			if (right >= source.length()) {
				workString = source;
				return( lastIndexOfAny(workString, delims) );
			} else {
				workString = source.substring(left, right);
				return( lastIndexOfAny(workString, delims) );
			}
		}

		//no good found
		return( -1 );

	} // lastIndexOfAnyInRanges

	/**
	 *	Determine location of first character found in set.
	 */
	public static int indexOfFirstCharIn( String source, String delims)
	{
		for (int index = 0; index < source.length(); index++)
		{
			if (delims.indexOf(source.charAt(index)) != -1)
			    return index;
		} // for

		return -1;
	} // indexOfFirstCharIn

	/**
	 *	Get a file path name reference
	 *
	 *	@return java.lang.String 
	 */
	public static synchronized String createTempFileName()
		throws IOException
	{
		// A name is this directory plus "/tmp", then the counter, "_" and the current millis.
		// Counter 12 gives ".../tmp12_<millis>".
		String dirPath = $147.$422() + "/tmp";

		String fileName;

		// Try 10 times and if unsuccessful, then give up
		for (int i = 0; i < 10; i++)
		{
			fileName = dirPath + String.valueOf(tempCounter) + "_" + String.valueOf(System.currentTimeMillis());
			tempCounter++;
			// The counter wraps from 9999 back to 0.
			if (tempCounter > 9999)
				tempCounter = 0;

			// Nothing is created here; only a name not yet in use is returned.
			File tempFile = new File(fileName);

			// Make sure that we don't hand out names to anything already existing
			if (!tempFile.exists())
				return fileName;
		} // for

		// Reached only when all 10 generated names already exist.
		throw new IOException("Unable to generate temp file name");
	} // createTempFileName		


	/**
	 *	Copy contents of input file into outputfile
	 */
	public static void copyInto(RandomAccessFile outFile, String inFileName) 
		throws IOException
	{
		// open input file
		DataInputStream inFile = null;

		try
		{
			inFile = new DataInputStream(new FileInputStream(inFileName));
		}
		catch (IOException ioe)
		{
			// An open failure is rethrown with the input file name in the message.
			throw new IOException("Unable to open input file: " + inFileName);
		} // try - catch

		byte b;
		
		// End of file stops the copy; other read errors are thrown. Bytes are written at outFile's
		// current position.
		try
		{
		while (true)
		{
			// Read until EOF and write contents to output stream
			try
			{
				b = inFile.readByte();
			}
			catch (EOFException eof)
			{
				// End of file reached
				break;
			} // try - catch

			outFile.writeByte(b);
		} // while
			

		}
		finally
		{
			inFile.close();
		}
	} // copyInto

	/** 
	 * Delete file, if it exist
	 */

	 public static boolean deleteFile(String module, String path)
	 {
	 	boolean succeeded = true;
		File tmpFile = new File(path);

		// True when the file is absent or was deleted; false only when it existed and delete
		// failed.
		if ((tmpFile.exists()) && (!tmpFile.delete())) 
		{
			Log.log(module, "Failed to delete " + path, 1);
			succeeded = false;
		} // end if

		return succeeded;
	} // end deleteFile()	 

	/**
	 *	Convert four bytes into an int
	 */
	public static int bytesToInt(byte[] bytes)
	{
		// Big-endian. bytes[0] needs no mask because its sign bits shift out; the others are
		// masked to stop sign extension. {0,0,1,0x2C} gives 300.
		return (bytes[0] << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF));
	} // bytesToInt

	/** 
	 *	Read a single line.
	 */
	public static String readLine(RandomAccessFile rFile)
		throws IOException
	{
		byte b;
		String line = "";
		byte last = 0;
		
		while (true)
		{
			// End of file surfaces as EOFException from readByte. Each byte becomes one char.
			try
			{
				b = rFile.readByte();
			}
			catch (EOFException eof)
			{
				if (line.length() == 0)
					throw eof;
				break;
			}

			// A CR ends the line at once.
			if (b == (byte)'\r')
			{
				long pos = rFile.getFilePointer();
				if (pos < rFile.length() && rFile.readByte() != (byte)'\n')
					rFile.seek(pos);
				break;
			}

			if (b == (byte)'\n') 
			{
				if (last != (byte)'\r') 
					break;
			}
			else
			{
				line += (char)b;
			}

			last = b;
		} // while

		return line;
	} // readLine

	/**
	 *	Read an integer from a file.
	 */
	public static int readInt(RandomAccessFile file)
		throws IOException
	{
		return file.readInt();
	} // readInt

	/**
	 * Is character alphabetical
	 */
	public static boolean isAlpha(char c)
	{
		// standard ascii range
		if ((c > 64) && (c < 91)) return true;
		// isAlpha accepts 65–90 and 97–122 as ASCII letters. It also accepts 192–246 and 248–256,
		// which leaves out 247.
		if ((c > 96) && (c < 123)) return true;

		// international range
		if ((c > 191) && (c < 247)) return true;
		if ((c > 247) && (c < 257)) return true;

		return false;
	} // isAlpha

	/**
	 *	Is character an ascii digit
	 */
	public static boolean isDigit(char c)
	{
		// ASCII '0' to '9' only.
		if ((c > 47) && (c < 58)) return true;
		return false;
	} // isDigit

	/**
	 *	Is character an ascii alphanumeric
	 */
	public static boolean isAlphaNumeric(char c)
	{
		// standard ascii range
		if ((c > 96) && (c < 123)) return true;
		if ((c > 64) && (c < 91)) return true;
		if ((c > 47) && (c < 58)) return true;

		// international range
		if ((c > 191) && (c < 247)) return true;
		if ((c > 247) && (c < 257)) return true;

		return false;
	} // isAlphaNumeric

	/**
	 *	Does character represent anything other than an alpha or digit
	 */
	public static boolean isSpecialChar(char c)
	{
		// Printable ASCII punctuation: 33–47, 58–64, 91–96 and 123–126. Space, control chars and
		// non-ASCII give false.
		if ((c > 32) && (c < 48)) return true;
		if ((c > 57) && (c < 65)) return true;
		if ((c > 90) && (c < 97)) return true;
		if ((c > 122) && (c < 127)) return true;

		return false;
	} // isSpecialChar

	/** 
	 *	Returns an unsigned byte as a short
	 */
	public static short unsignedByte(byte inByte)
	{
		// Adds 256 to negative bytes, so -1 becomes 255.
		if (inByte < 0)
			return (short)(inByte + 256);

		return (short)inByte;
	} // unsignedByte

	/**			
	 *	If possible and the vm supports it, initiates a full gc
	 */ 
	public static void fullGc()
	{
		final String tag = "fullGC";

		Runtime system = Runtime.getRuntime();

		long memory = system.freeMemory();
		Log.log(tag, "memory (before) = " + memory + " bytes", 2);

		// Finalizers run first so that objects they release can be reclaimed by the gc call that
		// follows.
		system.runFinalization();
		system.gc();

		// give the collector time to run
		try
		{
			Thread.yield();
			// Blocks the caller for about 2 s; an interrupt only ends the wait early.
			Thread.sleep(2000);
		}
		catch (InterruptedException ie) {}		

		memory = system.freeMemory();
		Log.log(tag, "memory (after) = " + memory + " bytes", 2);

	} // fullGc

} // class Utils
