/*
 * Checks the PDF stream filters by writing one stream object to a temporary file and reading it
 * back through ContentParser as a PDFStream. The decoded bytes are then compared with the expected
 * plain data for the ASCII, run-length, chained, LZW, CCITT and DCT filters.
 */
package itm.nr.pdf;

import static itm.nr.pdf.PdfJobsTest.bytes;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  // the stream object "<< /Length n dictEntries >> stream data endstream" read through the
  // parser and the filters its dictionary names
  byte[] decode(String dictEntries, byte[] data) throws IOException {
    File f = tmp.newFile();
    FileOutputStream out = new FileOutputStream(f);
    // stream() writes the data's length where %d stands, so /Length always matches the data.
    out.write(PdfJobsTest.stream("<< /Length %d " + dictEntries + " >>", data));
    out.close();
    RandomAccessSource file = new RandomAccessSource(f.getPath());
    ContentParser parser = new ContentParser(new ContentSource(new FileStream(file, 0, -1, null)));
    // The parser reads the file from its start, so the stream object is its first token.
    PDFStream str = (PDFStream)parser.next();
    parser.close();
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    str.open();
    int c;
    while ((c = str.read()) != -1) {
      result.write(c);
    }
    str.close();
    // The file stays open until the stream has been drained.
    file.close();
    return result.toByteArray();
  }

  /**
   * Two hex digits make each byte, so "36f0" gives {0x36, (byte)0xf0}. A trailing odd digit is
   * dropped.
   */
  static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; ++i) {
      b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  @Test
  public void asciiFilters() throws IOException {
    // Whitespace and mixed case are skipped and '>' ends the data: 48 65 6c 6c 6f spells "Hello".
    assertArrayEquals(bytes("Hello"), decode("/Filter /ASCIIHexDecode", bytes("48 65 6c6C\n6F>")));
    // A lone final digit 4 is read as 40, the byte '@'.
    assertArrayEquals(bytes("A@"), decode("/Filter /AHx", bytes("414>")));
    // In ASCII85 a 'z' stands for four zero bytes and "~>" ends the data.
    assertArrayEquals(bytes("Hello wo\0\0\0\0rld"),
        decode("/Filter /ASCII85Decode", bytes("87cURD]j7B z Ebo7~>")));
  }

  @Test
  public void runLengthAndChains() throws IOException {
    // Length byte 2 copies the next 3 bytes; 254 repeats 'x' 257-254 = 3 times; 128 ends the data.
    assertArrayEquals(bytes("abcxxx"),
        decode("/Filter /RunLengthDecode", new byte[] {2, 'a', 'b', 'c', (byte)254, 'x', (byte)128}));
    // Flate data written as hex: the filters apply in array order
    StringBuffer h = new StringBuffer();
    for (byte b : PdfJobsTest.deflate("q 1 0 0 1 0 0 cm Q")) {
      // Masking with 0xff keeps negative bytes at two hex digits.
      h.append(String.format("%02x", b & 0xff));
    }
    assertArrayEquals(bytes("q 1 0 0 1 0 0 cm Q"),
        decode("/Filter [/AHx /FlateDecode]", bytes(h + ">")));
    // an unknown filter passes the data through
    assertArrayEquals(bytes("raw"), decode("/Filter /Crypt", bytes("raw")));
  }

  /**
   * With a PNG predictor each row carries a leading type byte, so 3 columns take 4 encoded bytes.
   * Up adds the row above: 1+1, 2+2, 3+3.
   */
  @Test
  public void lzwWithAndWithoutPredictor() throws IOException {
    // the example of the PDF reference
    assertArrayEquals(bytes("-----A---B"), decode("/Filter /LZWDecode", hex("800b6050220c0c8501")));
    // PNG rows of 3 bytes: None [1 2 3], then Up [1 2 3] over it
    assertArrayEquals(new byte[] {1, 2, 3, 2, 4, 6}, decode("/Filter /LZW /DecodeParms"
        + " << /Predictor 12 /Columns 3 >>", hex("8000002020180a06038080")));
  }

  @Test
  public void imageFilters() throws IOException {
    // Group 4: a row of 4 white and 4 black pixels, twice; black is 0 unless BlackIs1
    assertArrayEquals(new byte[] {(byte)0xf0, (byte)0xf0}, decode("/Filter /CCITTFaxDecode"
        + " /DecodeParms << /K -1 /Columns 8 /Rows 2 >>", hex("36f0")));
    // Rows is absent here, yet two rows come out from /Height 2. BlackIs1 makes black pixels 1
    // bits, so each row turns from 0xf0 to 0x0f.
    assertArrayEquals(new byte[] {0x0f, 0x0f}, decode("/Filter /CCF /Height 2"
        + " /DecodeParms << /K -1 /Columns 8 /BlackIs1 true >>", hex("36f0")));

    BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
    for (int i = 0; i < 64; ++i) {
      // Column i % 8, row i / 8, band 0 set to gray 200.
      img.getRaster().setSample(i % 8, i / 8, 0, 200);
    }
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(img, "jpeg", jpeg);
    byte[] pixels = decode("/Filter /DCTDecode", jpeg.toByteArray());
    // One gray byte per pixel of the 8 by 8 image.
    assertEquals(64, pixels.length);
    for (byte b : pixels) {
      // JPEG is lossy, so each value may drift by up to 2.
      assertEquals(200, b & 0xff, 2);
    }
  }
}
