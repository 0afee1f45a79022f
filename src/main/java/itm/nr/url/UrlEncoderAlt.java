package itm.nr.url;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

public class UrlEncoderAlt {
    /**
     * These characters pass through encode unchanged: ASCII letters, digits and _ - . / : ~ |. Any
     * other char, space included, becomes %XX.
     */
    static BitSet safeChars = new BitSet(256);

    static {
	int i;
	for (i = 'a'; i <= 'z'; i++) {
	    safeChars.set(i);
	}
	for (i = 'A'; i <= 'Z'; i++) {
	    safeChars.set(i);
	}
	for (i = '0'; i <= '9'; i++) {
	    safeChars.set(i);
	}

	safeChars.set('_');
	safeChars.set('-');
	safeChars.set('.');
	safeChars.set('/');
	safeChars.set(':');
	safeChars.set('~');
	safeChars.set('|');
    }

    /**
     * Translates a string into <code>x-www-form-urlencoded</code>
     * format.
     *
     * @param   s   <code>String</code> to be translated.
     * @return  the translated <code>String</code>.
     */
    public static String encode(String s) {
	ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());

	for (int i=0; i<s.length(); i++) {
	    char c = s.charAt(i);
	    if (safeChars.get(c)) {
		out.write(c);
	    } else if (c > 0xFF) {
		// Chars above 0xFF have no single byte, so their UTF-8 bytes are each written as %XX.
		int cp = s.codePointAt(i);
		i += Character.charCount(cp) - 1;
		for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
		    out.write('%');
		    out.write(Character.forDigit((b >> 4) & 0xF, 16));
		    out.write(Character.forDigit(b & 0xF, 16));
		}
	    } else {
		out.write('%');
		// The high nibble then the low nibble, lowercase. For example, space 0x20 gives "%20" and
		// '?' 0x3F gives "%3f".
		char hex1 = Character.forDigit(c >> 4, 16);
		char hex2 = Character.forDigit(c & 0xF, 16);
		out.write(hex1);
		out.write(hex2);
	    }
	}
	return out.toString();
    }

    /**
     * Decodes a <code>x-www-form-urlencoded</code> string.
     * @param s the <code>String</code> to decode
     * @return the newly decoded <code>String</code>
     * @see        java.net.URLDecoder#decode(java.lang.String)
     */
    public static String decode(String s){
	ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());

	for (int i=0; i<s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '%') {
		// Both chars after '%' are consumed and written as one byte, so "%2F" gives '/'. A '%'
		// within the last two chars throws StringIndexOutOfBoundsException.
		out.write((char)(Character.digit(s.charAt(++i), 16)*16 +
				 Character.digit(s.charAt(++i), 16)));   
	    } else {
		out.write(c);
	    }
	}
	return out.toString();
    }

}
