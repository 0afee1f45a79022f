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
}
