/*
 * Decodes the three constants inherited from ExpireData with DateCodec.decode, parses each as a
 * long, and reports expiry when they are inconsistent or the instant they encode has passed. It
 * reads no file. ExpireMain runs it first and consults ExpireFileCheckA only when this returns
 * false.
 */
package itm.nr.expire;

import java.util.Date;

/**
 * Decodes the three stored values and reports whether they are
 * inconsistent or the expiry date has passed.
 */

public class ExpireOneCheck extends ExpireData
    {
    private static long storedFirst;    // expiry date plus offset
    private static long storedSecond;   // random offset
    private static long storedThird;    // expiry date plus twice the offset
    
    public static boolean isExpired()
        {
        String first = null;
        String second = null;
        String third = null;
        try
            {
            first = encodedFirst;
            second = encodedSecond;
            third = encodedThird;
            // getBytes copies the low byte of each char, and new String(..., 0) maps each byte
            // back to a char.
            byte encode[] = new byte[first.length()];
            first.getBytes(0, first.length(), encode, 0);
            first = new String(DateCodec.decode(encode), 0);
	    storedFirst = Long.parseLong(first);
            byte encode1[] = new byte[second.length()];
	    second.getBytes(0, second.length(), encode1, 0);
            second = new String(DateCodec.decode(encode1), 0);
	    storedSecond = Long.parseLong(second);
            byte encode2[] = new byte[third.length()];
	    third.getBytes(0, third.length(), encode2, 0);
            third = new String(DateCodec.decode(encode2), 0);
	    storedThird = Long.parseLong(third);
	    }
         catch (NumberFormatException nfe)
            {
	    // A decoded value that is not a decimal long ends the check as expired.
	    return true;
	    }
        // The check holds when the values were made as date + r, r and date + 2r, as ExpireUtil
        // writes them. For example, 1007 + 7 = 1014 passes.
        if (storedFirst + storedSecond != storedThird)
	    {
	    return true;
            }
 
	Date currentDate = new Date();
       if (new Date(Math.abs(storedFirst - storedSecond)).before(currentDate))
            {
            return true;
            }
	
	return false;
	}
     
    private static String name()
	{
	return "ExpireOne";
	}


}
