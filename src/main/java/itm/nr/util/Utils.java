package itm.nr.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Collection of useful methods.
 */
public class Utils {
  
  /**
   * Find the first index in this string of any char in the given String.
   *
   * @param str The string to search.
   * @param anyOf A String of chars to search for.
   * @return The index into the string. If not found, -1 is returned.
   */
  public static int firstIndexOfAny(String str, String anyOf) {
    // Returns where the first char of anyOf that occurs at all is found, not the smallest index.
    // For "a,b;" with anyOf ";," this gives 3. indexOfAny gives the smallest index.
    for (int i = 0; i < anyOf.length(); i++) {
      int index = str.indexOf(anyOf.charAt(i));
      if (index != -1)
        return index;
    }
    return -1;
  }
  
  /**
   * Find last index of any char in the given String.
   *
   * @param str The string to search.
   * @param anyOf A String of chars to search for.
   * @return The index into the string. If not found, -1 is returned.
   */
  public static int lastIndexOfAny(String str, String anyOf) {
    int i;
    // When nothing matches, the loop ends with i at -1, which is the not-found result.
    for (i = str.length()-1; i >= 0; i--) {
      if (anyOf.indexOf(str.charAt(i)) != -1)
        break;
    }
    return i;
  }
  
  /**
   * Find last index of any char in the given String, between contiguous
   * intervals of quotation marks.
   *
   * @param str The string to search.
   * @param anyOf A String of chars to search for.
   * @param quotePos a Vector of int giving the positions of starting and
   * ending quotation marks that surround enclosed fields. 
   * Vector positions are even for starting quotes, and odd for ending quotes.
   *
   * @return The index into the string. If not found, -1 is returned.
   */
  public static int lastIndexOfAnyBetween(String str, String anyOf,
                                          Vector quotePos) {
    // Only text outside quoted fields is searched, from the last gap back to the first, so the
    // first hit is the rightmost one. For a,"b,c"d with quotePos [2,6] and anyOf ",", the result
    // is 1, because the comma at 4 is quoted.
    int i, j, startStr, endStr, quotePosSize, len, k;
    String sss;
	
    if (quotePos == null || quotePos.size() == 0)
      return lastIndexOfAny(str, anyOf);
    
    quotePosSize = quotePos.size();
    // An odd number of quote positions is invalid
    if (quotePosSize % 2 != 0) {
      return -1;
    }

    len = str.length();

    // First check between last ending quote and end of string
    startStr = Integer.parseInt(quotePos.elementAt(quotePosSize-1).toString()) + 1;
    if (startStr <= len - 1) {
      sss = str.substring(startStr);                       // rest of string
      if (sss.length() != 0) {
	// if non-empty, check for match here
	j = lastIndexOfAny(sss, anyOf);
	if (j != -1)
	  return j + startStr;           // return index in original string
      }
    }
    // Now go backwards in quotePos, from previous strings between contiguous quotes
    for (k = quotePosSize - 2; k > 1; k -= 2) {
      startStr = Integer.parseInt(quotePos.elementAt(k-1).toString()) + 1;
      if (startStr <= len - 1) {
	endStr = Integer.parseInt(quotePos.elementAt(k).toString());

	// An opening quote at or past the end of str is clamped to the end.
	if (endStr >= len)
	  sss = str.substring(startStr);
	else
	  sss = str.substring(startStr, endStr);
	
	if (sss.length() != 0) {
	  for (i = sss.length()-1; i >= 0; i--) {
	    if (anyOf.indexOf(sss.charAt(i)) != -1)
	      return i + startStr; // return index in original string
	  }
	}
      }
    }
    // Now check between start of string and first quote
    i = Integer.parseInt(quotePos.elementAt(0).toString());
    // When the first quote is at 0 there is no leading text left to search.
    if (i > 0)
      if (i >= len)
        return lastIndexOfAny(str, anyOf);
      else
        return lastIndexOfAny(str.substring(0, i), anyOf);
    else
      return -1;
  }
  
  /**
   * Find the first index in this string of any char in the given String.
   *
   * @param str The string to search.
   * @param anyOf A String of chars to search for.
   * @return The index into the string. If not found, -1 is returned.
   */
  public static int indexOfAny(String str, String anyOf) {
    for (int i = 0; i < str.length(); i++) {
      if (anyOf.indexOf(str.charAt(i)) != -1) {
        return i;
      }
    }
    return -1;
  }
  

  public static int tempFileCounter = 0;

  /**
   * Generate a unique temporary file name.
   */
  public synchronized static String tempFileName() throws IOException {
    // Candidates take the form <dir>/tmp<counter>_<millis>. Counter 42 gives .../tmp42_ followed
    // by the current milliseconds. The name is only checked for existence; no file is created.
    String tmpDirName = Config.getTempHtmlDir() + "/tmp";
    String testName;
    File testFile;

    for (int tries=0; tries < 10; tries++) {
      // Append increasing counter and current time to get unique name.
      testName = tmpDirName
                 + tempFileCounter + "_"
                 + System.currentTimeMillis();
      tempFileCounter++;
      // The counter cycles through 0..9999.
      if (tempFileCounter > 9999)
        tempFileCounter = 0;

      testFile = new File(testName);
      if (!testFile.exists())
        return testName;
    }

    throw new IOException("Unable to generate temp file name");
  }
  
  /**
   * Appends the whole file at outFile's current position, one byte at a time. End of file ends the
   * copy; any other IOException closes the input and is thrown.
   */
  public static void copyFile(RandomAccessFile outFile,
                              String fileName) throws IOException {
    DataInputStream in;
    try {
      in = new DataInputStream(new FileInputStream(fileName));
    }
    catch (IOException e) {
      // The cause is dropped and only the file name is reported.
      throw new IOException(
              "Unable to open input file: " + fileName);
    }
    
    // Read input file into output file until the end of input.
    for (;;) {
      byte nextByte;
      try {
        nextByte = in.readByte();
      }
      catch (EOFException e) {
        break;
      }
      catch (IOException e) {
        in.close();
        throw e;
      }
      try {
        outFile.writeByte(nextByte);
      }
      catch (IOException e) {
        in.close();
        throw e;
      }
    }
    
    in.close();
  }

  /**
   * Returns true when the file is gone, including when it never existed. Only a failed delete
   * returns false and is logged under source.
   */
  public static boolean deleteFile(String source, String filename) {
    boolean deleted = true;
    File deadFile = new File(filename);

    if (deadFile.exists() && !deadFile.delete()) {
      Log.log(source, "Failed to delete "+ filename, Log.ERROR);
      deleted = false;
    }

    return deleted;
  }
  
  /**
   * Build an integer from the first 4 bytes of a byte array,
   * MSB first.
   *
   * @param b  byte array to be converted
   */
  public static int bytesToInt(byte[] b) {
    // b needs at least 4 elements, and any bytes after the fourth are ignored.
    // Masked, so a byte of 0x80 or more does not spread its sign bits over the others.
    return (b[0] << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF));
  }
  
  /**
   * Read ASCII characters from the current position until a newline or
   * carriage-return is found, and return the ASCII sequence as a Java String.
   */
  public static String readLine(RandomAccessFile raf) throws IOException {
    // A line ends at \r or \n, and neither is included. End of file ends a last line that has no
    // terminator; with nothing read it throws EOFException.
    String line = "";
    byte last = 0;

    for (;;) {
      int c = raf.read();
      if (c < 0) {
        if (line.length() == 0) throw new EOFException();
        break;
      }
      byte b = (byte) c;

      if (b == '\r') {            // \r: terminate the line
        long pos = raf.getFilePointer();
        if (raf.read() != '\n')   // \r\n: consume the \n as well
          raf.seek(pos);
        break;
      } else if (b == '\n') {
        if (last != '\r')         // \n not after \r: terminate
          break;
        else                      // \r\n: do nothing
          ;
      } else {                    // append valid characters
        line += (char) b;
      }
      last = b;
    }
    return line;
  }
  
  /**
   * Read a binary integer from the current position.
   */
  public static int readInteger(RandomAccessFile raf) throws IOException {
    return raf.readInt();
  }
  
  /**
   * Return if character is an alphabetical letter.
   * Does not handle extended symbols correctly.
   */
  public static boolean isLetter(char ch) {
    // Besides ASCII letters, codes 192-246 and 248-256 count as letters, and 247 does not.
    if (ch > 'A' - 1 && ch < 'Z' + 1) {  // isLetter without Java calls
      return true;
    } else if (ch > 'a' - 1 && ch < 'z' + 1) {
      return true;
    } else if (ch > 191 && ch < 247) {
      return true;
    } else if (ch > 247 && ch < 257) {
      return true;
    }
    return false;
  }
  
  /**
   * Return if character is a decimal 0 to 9 digit.
   */
  public static boolean isDigit(char ch) {
    if (ch > '0' - 1 && ch < '9' + 1) {
      return true;
    }
    return false;
  }

  /**
   * Return if character is an alphabetical letter or a decimal 0 to 9 digit.
   */
  public static boolean isLetterOrDigit(char ch) {
    if (ch > 'a' - 1 && ch < 'z' + 1) {   // isLetterOrDigit without Java calls
      return true;
    } else if (ch > 'A' - 1 && ch < 'Z' + 1) {
      return true;
    } else if (ch > '0' - 1 && ch < '9' + 1) {
      return true;
    } else if (ch > 191 && ch < 247) {
      return true;
    } else if (ch > 247 && ch < 257) {
      return true;
    }
    return false;
  }

  /**
   * Return if character is a blank: a space or a control character.
   */
  public static boolean isBlank(char ch) {
    return ch <= ' ';
  }

  /**
   * Return if character is a punctuation symbol.
   */
  public static boolean isPunctuation(char ch) {
    if (ch > 32 && ch < 48) {            // '! " # $ % & '( )
      return true;
    } else if (ch > 57 && ch < 65) {     // :; <=> ? @
      return true;
    } else if (ch > 90 && ch < 97) {     // [\] ^_`
      return true;
    } else if (ch > 122 && ch < 127) {   // {|} ~
      return true;
    }
    return false;
  }

  /**
   * Maps a byte to 0..255, so -1 gives 255 and -128 gives 128.
   */
  public static short unsignedByte(byte b) {
    if (b < 0)
      return (short) (b + 256);
    else
      return ((short) b);
  }

  /**
   * Requests finalization and GC, then blocks the caller for about 2 seconds. An interrupt cuts
   * the pause short and is swallowed, which leaves the interrupt flag cleared.
   */
  public static void runFullGc() {
    final String method = "fullGC";

    Runtime rt = Runtime.getRuntime();
    long free = rt.freeMemory();
    // Display the amount of free memory
    Log.log(method, "memory (before) = " + free + " bytes",
                    Log.DEBUG);
    rt.runFinalization();
    rt.gc();
    try {
      Thread.yield();
      Thread.sleep(2000);
    } catch (InterruptedException e) {}
    // Display the amount of free memory
    free = rt.freeMemory();
    Log.log(method, "memory (after) = " + free + " bytes",
                    Log.DEBUG);
  }

}
