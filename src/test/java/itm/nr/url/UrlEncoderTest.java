package itm.nr.url;

import static org.junit.Assert.*;

import org.junit.Test;

public class UrlEncoderTest {

  @Test
  public void encodeAndDecode() {
    String encoded = UrlEncoder.encode("a b?c/d:e|f");
    assertEquals("a%20b%3fc/d:e|f", encoded);
    assertEquals("a b?c/d:e|f", UrlEncoder.decode(encoded));
    assertEquals("C:/x y", UrlEncoder.decode("C%3a%2Fx%20y"));
  }

  /** A char above 0xFF, such as the euro sign, becomes one %XX per UTF-8 byte. */
  @Test
  public void encodeCharAboveFfAsUtf8() {
    assertEquals("5%e2%82%ac%20x", UrlEncoder.encode("5\u20ac x"));
  }
}
