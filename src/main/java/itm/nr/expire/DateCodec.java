package itm.nr.expire;

import java.util.Base64;

/**
 * The text form of the values in the date file and in ExpireData: each decimal value is kept as
 * Base64 text.
 */
public class DateCodec
    {
    public static byte[] decode(byte[] encoded)
	{
	return Base64.getDecoder().decode(encoded);
	}

    public static String encode(String plain)
	{
	return Base64.getEncoder().encodeToString(plain.getBytes());
	}
    }
