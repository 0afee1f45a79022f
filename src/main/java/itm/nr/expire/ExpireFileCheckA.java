/*
 * Reads three encoded numbers back from the file named by TEST_FILE_NAME, decodes each with
 * DateCodec.decode and parses it as a long. It then applies two tests: the first plus the second
 * must equal the third, and the first minus the second, read as epoch milliseconds, must not be
 * before now. A missing file, an open failure or a short read also counts as expired. ExpireMain
 * calls this only after ExpireOneCheck has returned false.
 */
package itm.nr.expire;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Reads the three encoded values from the date file and reports
 * whether they are inconsistent or the expiry date has passed.
 */

public class ExpireFileCheckA extends ExpireData
    {
    /**
     * The fields are static, so each call overwrites the values left by the previous call.
     */
    private static long storedFirst;    // expiry date plus offset
    private static long storedSecond;   // random offset
    private static long storedThird;    // expiry date plus twice the offset

    public static boolean isExpired()
        {
        String decodeFirst = null;
        String decodeSecond = null;
        String decodeThird = null;
        // read from file
        File file = new File(TEST_FILE_NAME);
        if (! file.exists()) return true;

        RandomAccessFile ran = null;
        try
            {
            ran = new RandomAccessFile(file, "r");
            }
        catch (IOException ioe)
            {
            return true;
            }

        try
            {
            long pos = ran.getFilePointer();
            ran.seek(pos);
            // The file holds the three encoded values back to back with no separator. Each field
            // is therefore read using the length of the matching constant inherited from
            // ExpireData, so a file written with other encoded lengths splits at the wrong places.
            byte buf0[] = new byte[encodedFirst.length()];
            byte buf1[] = new byte[encodedSecond.length()];
            byte buf2[] = new byte[encodedThird.length()];
            // read entire string
            ran.readFully(buf0);
            // readFully throws EOFException when the file holds fewer bytes than the three lengths
            // together, and the handler below reports that as expired.
            ran.readFully(buf1);
            ran.readFully(buf2);
            // new String(bytes, 0) turns each byte into a char with that byte as its low half, and
            // getBytes copies each char's low byte back, so DateCodec.decode receives the bytes
            // exactly as read.
            decodeFirst = new String(buf0, 0);
            byte encode[] = new byte[decodeFirst.length()];
            decodeFirst.getBytes(0, decodeFirst.length(), encode, 0);
            decodeFirst = new String(DateCodec.decode(encode), 0);
            storedFirst = Long.parseLong(decodeFirst);

            decodeSecond = new String(buf1, 0);
            byte encode1[] = new byte[decodeSecond.length()];
            decodeSecond.getBytes(0, decodeSecond.length(), encode1, 0);
            decodeSecond = new String(DateCodec.decode(encode1), 0);
            storedSecond = Long.parseLong(decodeSecond);

            decodeThird = new String(buf2, 0);
            byte encode2[] = new byte[decodeThird.length()];
            decodeThird.getBytes(0, decodeThird.length(), encode2, 0);
            decodeThird = new String(DateCodec.decode(encode2), 0);
            storedThird = Long.parseLong(decodeThird);

            ran.close();
            }
         catch (EOFException eofe)
             {
             return true;
             }
        catch (IOException ioe)
            {
            return true;
            }
        // Example: values 1007, 7 and 1014 pass because 1007 + 7 = 1014, and any mismatch is
        // reported as expired.
        if (storedFirst + storedSecond != storedThird)
            {
            return true;
            }

        Date currentDate = new Date();
       // The first minus the second recovers the expiry instant. In the example that is 1000 ms
       // after the epoch, which is before now, so true is returned.
       if (new Date(Math.abs(storedFirst - storedSecond)).before(currentDate))
           {
           return true;
           }
        return false;
        }
    private static String name()
	{
	return "ExpireTwo";
	}

    }
