/*
 * Round-trips the index's binary helpers. CompressInt values go through a byte array, a
 * RandomAccessFile and a buffered stream, and DocPath values are written to a file and read back.
 * Utils.bytesToInt, FieldMap numbering from a Fields.lst, and ResultDocument's raw and HTML output
 * are also checked.
 */
package itm.nr.util;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexDataTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The values sit just below and at 2^7, 2^14, 2^21 and 2^28, plus 0 and Integer.MAX_VALUE.
   */
  private static final int[] VALUES = {0, 127, 128, 300, 16383, 16384, 2097151, 2097152,
      268435455, 268435456, Integer.MAX_VALUE};

  @Test
  public void compressedIntsRoundTripThroughBytesAndFiles() throws Exception {
    File f = tmp.newFile("ints");
    RandomAccessFile out = new RandomAccessFile(f, "rw");
    byte[] b = new byte[5];
    // decode returns the number of bytes it used and puts the value into the Counter's value
    // field.
    Counter h = new Counter();
    for (int i = 0; i < VALUES.length; i++) {
      int n = CompressInt.encode(VALUES[i], b);
      assertEquals(CompressInt.encodedLength(VALUES[i]), n);
      assertEquals(n, CompressInt.decode(h, b));
      assertEquals(VALUES[i], h.value);
      assertEquals(VALUES[i], CompressInt.decodeValue(b));
      // Only the n encoded bytes are written, so the values lie back to back and each reader must
      // consume exactly one value's length.
      out.write(b, 0, n);
    }
    out.close();
    // A negative value encodes to no bytes.
    assertEquals(0, CompressInt.encode(-1, b));

    RandomAccessFile raf = new RandomAccessFile(f, "r");
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
    for (int i = 0; i < VALUES.length; i++) {
      CompressInt.readFrom(h, raf);
      assertEquals(VALUES[i], h.value);
      CompressInt.readFrom(h, in);
      assertEquals(VALUES[i], h.value);
    }
    raf.close();
    in.close();
  }

  @Test
  public void bytesToIntMasksSignBits() {
    // Bytes join big-endian, and each is masked so 0x80 and 0xFF add no sign bits: 00 80 FF 01
    // gives 0x0080FF01, while FF FF FF FE gives -2.
    assertEquals(0x0080FF01, Utils.bytesToInt(new byte[] {0, (byte) 0x80, (byte) 0xFF, 1}));
    assertEquals(-2, Utils.bytesToInt(new byte[] {-1, -1, -1, -2}));
  }

  @Test
  public void docPathHoldsValueAndSurvivesFile() throws Exception {
    DocPath p = new DocPath();
    // 65538 is 0x010002, which takes three bytes, so length becomes 3.
    p.setValue(65538, DocPath.bytesNeeded(65538));
    assertEquals(3, p.length);
    assertEquals(65538, p.toInt());

    RandomAccessFile raf = new RandomAccessFile(tmp.newFile("paths"), "rw");
    p.write(raf);
    raf.seek(0);
    DocPath q = new DocPath();
    q.read(raf);
    raf.close();
    assertTrue(q.equalsPath(p));
    try {
      // Nine bytes cannot fit in an int, so setValue must throw PathException.
      q.setValue(1, (byte) 9);
      fail("path longer than an int");
    } catch (PathException e) {
    }
  }

  @Test
  public void fieldMapNumbersNamesFromFieldsList() throws Exception {
    File list = tmp.newFile("Fields.lst");
    FileWriter w = new FileWriter(list);
    w.write("TITLE=40\nAUTHOR=45\n");
    w.close();

    FieldMap map = new FieldMap(list.getPath());
    assertEquals(40, map.fieldNumber("title"));
    // Lookups ignore case, and a name not in the list gets the next number after the highest
    // listed: AUTHOR=45 + 1 = 46.
    assertEquals(46, map.fieldNumber("Subject"));
    map.save();
    assertEquals(46, new FieldMap(list.getPath()).fieldNumber("SUBJECT"));
    // With the second argument true, an unknown name gives 1, where the one-argument form numbered
    // Subject on from the list.
    assertEquals(1, new FieldMap(list.getPath(), true).fieldNumber("unknown"));
  }

  @Test
  public void resultDocumentWritesRawAndHtml() {
    ResultDocument d = new ResultDocument();
    StringBuffer longText = new StringBuffer();
    for (int i = 0; i < 200; i++) longText.append('x');
    d.setContent(longText.toString());
    d.appendTitle('T');
    d.setUserField(1, "by me");

    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    d.writeTo(new PrintStream(raw, true), true);
    String[] lines = raw.toString().split("\r?\n");
    // Two fixed lines come first, then one line per user field in slot order, so field 1 lands at
    // lines[3], after slot 0's line.
    assertEquals(2 + d.getUserFieldCount(), lines.length);
    assertEquals("CONTENT " + longText.substring(0, 120), lines[0]);
    assertEquals("TITLE T", lines[1]);
    assertEquals("USERFIELD by me", lines[3]);

    d.setSummary("Summary");
    // setSummary changes what getTitle returns, replacing the title T.
    assertEquals("Summary", d.getTitle().toString());

    ByteArrayOutputStream html = new ByteArrayOutputStream();
    d.writeHtml(new PrintStream(html, true), true);
    // In HTML form only the user field that was set gives output.
    assertEquals("<dd><font size=-1>USERFIELD: by me</font></dd>", html.toString().trim());
  }
}
