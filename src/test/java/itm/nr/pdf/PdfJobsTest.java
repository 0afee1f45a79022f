package itm.nr.pdf;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfJobsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static byte[] bytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  static byte[] deflate(String s) {
    Deflater d = new Deflater();
    d.setInput(bytes(s));
    d.finish();
    byte[] out = new byte[1024];
    int n = d.deflate(out);
    return java.util.Arrays.copyOf(out, n);
  }

  // "<<dict>> stream data endstream", with the Length put in dict's place of %d
  static byte[] stream(String dict, byte[] data) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(bytes(String.format(dict, data.length) + "\nstream\r\n"));
    out.write(data);
    out.write(bytes("\nendstream"));
    return out.toByteArray();
  }

  File write(byte[] data) throws IOException {
    File f = tmp.newFile();
    FileOutputStream out = new FileOutputStream(f);
    out.write(data);
    out.close();
    return f;
  }

  File pdf(byte[]... objects) throws IOException {
    return write(pdfBytes("", objects));
  }

  // a PDF file of the given objects, numbered from 1, with its cross-reference table; trailer
  // adds entries to the trailer
  static byte[] pdfBytes(String trailer, byte[]... objects) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(bytes("%PDF-1.2\n%\u00e2\u00e3\u00cf\u00d3\n"));
    StringBuffer xref = new StringBuffer("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
    for (int i = 0; i < objects.length; ++i) {
      xref.append(String.format("%010d 00000 n \n", out.size()));
      out.write(bytes((i + 1) + " 0 obj\n"));
      out.write(objects[i]);
      out.write(bytes("\nendobj\n"));
    }
    int start = out.size();
    out.write(bytes(xref + "trailer\n<< /Size " + (objects.length + 1)
        + " /Root 1 0 R" + trailer + " >>\nstartxref\n" + start + "\n%%EOF\n"));
    return out.toByteArray();
  }

  // a PDF whose pages run the given contents with /F1 (Helvetica); its document information has
  // the title, when there is one
  public static byte[] textPdf(String title, String... pages) throws IOException {
    byte[][] objects = new byte[4 + 2 * pages.length][];
    StringBuffer kids = new StringBuffer();
    for (int i = 0; i < pages.length; ++i) {
      kids.append(5 + 2 * i).append(" 0 R ");
      objects[4 + 2 * i] = bytes("<< /Type /Page /Parent 2 0 R /Contents " + (6 + 2 * i) + " 0 R >>");
      objects[5 + 2 * i] = stream("<< /Length %d >>", bytes(pages[i]));
    }
    objects[0] = bytes("<< /Type /Catalog /Pages 2 0 R >>");
    objects[1] = bytes("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length
        + " /Resources << /Font << /F1 3 0 R >> >> >>");
    objects[2] = bytes("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
    objects[3] = bytes(title == null ? "<< >>" : "<< /Title (" + title + ") >>");
    return pdfBytes(" /Info 4 0 R", objects);
  }

  static String run(boolean pdfStream, File f) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out));
    try {
      if (pdfStream) {
        PDFStream.main(new String[] {f.getPath()});
      } else {
        FileStream.main(new String[] {f.getPath()});
      }
    } finally {
      System.setOut(old);
    }
    return new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  @Test
  public void pdfStreamMainDecodesTheFirstStreamObject() throws IOException {
    String text = "BT /F1 12 Tf (Hello) Tj ET";
    File flate = pdf(stream("<< /Length %d /Filter /FlateDecode >>", deflate(text)));
    assertEquals(text, run(true, flate));
    File plain = write(stream("<< /Length %d >>", bytes(text)));
    assertEquals(text, run(true, plain));
    // not a stream: a warning, nothing printed
    assertEquals("", run(true, write(bytes("<< /Length 3 >>"))));
  }

  @Test
  public void fileStreamMainPrintsBytes20To105() throws IOException {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < 150; ++i) {
      s.append((char)('A' + i % 26));
    }
    assertEquals(s.substring(20, 106), run(false, write(bytes(s.toString()))));
  }

  @Test
  public void readerFetchesObjectsPagesAndDestinations() throws Exception {
    String page1 = "BT /F1 12 Tf 72 712 Td (Page \\(one\\)) Tj ET";
    byte[] flate = deflate(page1);
    File f = pdf(
        bytes("<< /Type /Catalog /Pages 2 0 R >>"),
        bytes("<< /Type /Pages /Kids [3 0 R 6 0 R] /Count 2 /MediaBox [0 0 612 792]"
            + " /Resources << /Font << /F1 7 0 R >> >> >>"),
        bytes("<< /Type /Page /Parent 2 0 R /Contents 4 0 R /Annots [8 0 R] >>"),
        stream("<< /Length 5 0 R /Filter /Fl >>", flate),
        bytes(Integer.toString(flate.length)),
        bytes("<< /Type /Page /Parent 2 0 R /Contents [9 0 R 9 0 R] /Rotate 90"
            + " /MediaBox [0 0 100 200] >>"),
        bytes("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"),
        bytes("<< /Type /Annot /Subtype /Link /Dest [6 0 R /XYZ 10 -2.5 null] >>"),
        stream("<< /Length %d >>", bytes("0.5 g <414243> Tj")));
    PdfReader reader = new PdfReader(new RandomAccessSource(f.getPath()));
    try {
      assertEquals(2, reader.getPageCount());
      PdfDictionary p1 = reader.getPage(1);
      PdfDictionary p2 = reader.getPage(2);

      // inherited and own attributes, resolved and raw lookups
      assertEquals(Integer.valueOf(612), ((PdfArray)p1.get("/MediaBox")).get(2));
      assertEquals(Integer.valueOf(200), ((PdfArray)p2.get("/MediaBox")).get(3));
      assertEquals(Integer.valueOf(90), p2.get("/Rotate"));
      assertFalse(p1.containsKey("/Rotate"));
      PdfDictionary fonts = (PdfDictionary)((PdfDictionary)p2.get("/Resources")).get("/Font");
      assertTrue(fonts.getRaw("/F1") instanceof ObjectRef);
      assertSame("/Helvetica", ((PdfDictionary)fonts.get("/F1")).get("/BaseFont"));

      // the page's Flate content stream, its Length an indirect object, through the parser
      PDFStream content = (PDFStream)p1.get("/Contents");
      assertTrue(content.getDict().getRaw("/Length") instanceof ObjectRef);
      ContentParser parser = new ContentParser(new ContentSource(content));
      Object[] tokens = {"BT", "/F1", Integer.valueOf(12), "Tf", Integer.valueOf(72),
          Integer.valueOf(712), "Td", null, "Tj", "ET"};
      for (int i = 0; i < tokens.length; ++i) {
        Object token = parser.next();
        if (i == 7) {
          assertEquals("Page (one)", ((PdfString)token).getValue());
        } else if (tokens[i] instanceof String) {
          assertSame(tokens[i], token);
        } else {
          assertEquals(tokens[i], token);
        }
      }
      assertTrue(parser.next() instanceof EofToken);
      parser.close();

      // a contents array reads as one stream; a hex string
      parser = new ContentParser(new ContentSource(p2.get("/Contents")));
      assertEquals(Double.valueOf(0.5), parser.next());
      assertSame("g", parser.next());
      assertEquals("ABC", ((PdfString)parser.next()).getValue());
      assertSame("Tj", parser.next());
      assertEquals(Double.valueOf(0.5), parser.next());
      parser.close();

      // the link destination names page 2
      PdfDictionary annot = (PdfDictionary)((PdfArray)p1.get("/Annots")).get(0);
      PdfDestination dest = new PdfDestination((PdfArray)annot.get("/Dest"), true);
      assertEquals(PdfDestination.TYPE_XYZ, dest.getType());
      assertSame(p2, PdfReader.resolve(dest.getPage()));
      assertEquals(-2.5, dest.getPosition().y, 0);
      assertTrue(dest.hasX());
      assertFalse(dest.hasZoom());
      assertNull(reader.fetch(99, 0));
    } finally {
      reader.close();
    }
  }

  @Test
  public void badFilesAndDestinationsAreRejected() throws Exception {
    try {
      new PdfReader(new RandomAccessSource(write(bytes("%PDF-1.2\n1 0 obj 5 endobj\n")).getPath()));
      fail("no startxref");
    } catch (PdfException e) {
    }
    try {
      new PdfReader(new RandomAccessSource(pdf(bytes("<< /Type /Catalog >>")).getPath()));
      fail("no page tree");
    } catch (PdfException e) {
    }
    PdfArray arr = new PdfArray();
    arr.add(Integer.valueOf(0));
    arr.add("/Fit");
    PdfDestination dest = new PdfDestination(arr, false);
    assertEquals(1, dest.getPageIndex());
    assertEquals(PdfDestination.TYPE_FIT, dest.getType());
    try {
      new PdfDestination(arr, true);
      fail("page is no reference");
    } catch (PdfException e) {
    }
  }

  // renders page 1 through PageInfo and PageRenderer onto an ImageCanvas, at 72 dpi, turned by
  // rotate; returns the canvas image
  static BufferedImage render(PdfReader reader, int rotate) {
    PdfDictionary page = reader.getPage(1);
    Frame frame = new Frame();
    frame.setLayout(null);      // the canvas keeps the page size createBuffer gives it
    ImageCanvas canvas = new ImageCanvas();
    frame.add(canvas);
    frame.addNotify();
    try {
      new PageInfo(1, page, new PageBox(page)).writePage(new PageRenderer(canvas), 72, rotate);
      BufferedImage img = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
          BufferedImage.TYPE_INT_RGB);
      canvas.paint(img.getGraphics());
      return img;
    } catch (PdfException e) {
      throw new AssertionError(e);
    } finally {
      frame.dispose();
    }
  }

  @Test(timeout = 60000)
  public void pageRendersPathsImageAndTextRotated() throws Exception {
    // a red rectangle, a blue line, a 2x2 image (green, blue / yellow, magenta), an inline 2x1
    // gray image (black, white) and black text
    String content = "1 0 0 rg 10 10 50 30 re f 0 0 1 RG 100 10 m 190 10 l S"
        + " q 40 0 0 40 150 50 cm /Im1 Do Q"
        + " q 40 0 0 20 80 60 cm BI /W 2 /H 1 /CS /G /BPC 8 /F /AHx ID 00ff> EI Q"
        + " 0 g BT /F1 24 Tf 10 60 Td (Hi) Tj ET";
    File f = pdf(
        bytes("<< /Type /Catalog /Pages 2 0 R >>"),
        bytes("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"),
        bytes("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R"
            + " /Resources << /Font << /F1 5 0 R >> /XObject << /Im1 6 0 R >> >> >>"),
        stream("<< /Length %d >>", bytes(content)),
        bytes("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"),
        stream("<< /Type /XObject /Subtype /Image /Width 2 /Height 2 /ColorSpace /DeviceRGB"
            + " /BitsPerComponent 8 /Length %d >>",
            bytes("\u0000\u00ff\u0000\u0000\u0000\u00ff\u00ff\u00ff\u0000\u00ff\u0000\u00ff")));
    PdfReader reader = new PdfReader(new RandomAccessSource(f.getPath()));
    try {
      BufferedImage img = render(reader, 0);
      assertEquals(200, img.getWidth());
      assertEquals(100, img.getHeight());
      assertEquals(0xffffff, img.getRGB(5, 5) & 0xffffff);
      assertEquals(0xff0000, img.getRGB(35, 75) & 0xffffff);     // user (35, 25)
      assertEquals(0x0000ff, img.getRGB(150, 90) & 0xffffff);    // user (150, 10)
      assertEquals(0x00ff00, img.getRGB(160, 20) & 0xffffff);    // the image's top left
      assertEquals(0x0000ff, img.getRGB(180, 20) & 0xffffff);
      assertEquals(0xffff00, img.getRGB(160, 40) & 0xffffff);
      assertEquals(0xff00ff, img.getRGB(180, 40) & 0xffffff);
      assertEquals(0x000000, img.getRGB(90, 30) & 0xffffff);     // the inline image
      assertEquals(0xffffff, img.getRGB(110, 30) & 0xffffff);
      int dark = 0;
      for (int x = 10; x < 40; ++x) {
        for (int y = 18; y <= 41; ++y) {
          if ((img.getRGB(x, y) & 0xffffff) == 0) {
            ++dark;
          }
        }
      }
      assertTrue("text drawn: " + dark, dark > 40);

      // turned a quarter clockwise: user (x, y) lands on device (y, x)
      img = render(reader, 90);
      assertEquals(100, img.getWidth());
      assertEquals(200, img.getHeight());
      assertEquals(0xff0000, img.getRGB(25, 35) & 0xffffff);
      assertEquals(0x0000ff, img.getRGB(10, 150) & 0xffffff);
      assertEquals(0x00ff00, img.getRGB(80, 160) & 0xffffff);    // the image's top left
      assertEquals(0xff00ff, img.getRGB(60, 180) & 0xffffff);
    } finally {
      reader.close();
    }
    // v starts its curve at the path's current point (100, 10), not at the text position
    content = "100 10 m BT 10 60 Td ET 100 90 190 90 v S";
    f = pdf(bytes("<< /Type /Catalog /Pages 2 0 R >>"),
        bytes("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"),
        bytes("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R >>"),
        stream("<< /Length %d >>", bytes(content)));
    reader = new PdfReader(new RandomAccessSource(f.getPath()));
    try {
      BufferedImage img = render(reader, 0);
      int drawn = 0;
      for (int x = 0; x < 200; ++x)
        for (int y = 0; y < 100; ++y)
          if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
            assertTrue(x + "," + y, x >= 98);
            ++drawn;
          }
      assertTrue("curve drawn: " + drawn, drawn > 100);
    } finally {
      reader.close();
    }
  }

  static PdfFont font(int num, int flags) {
    PdfDictionary descriptor = new PdfDictionary();
    descriptor.put("/Flags", Integer.valueOf(flags));
    PdfDictionary dict = new PdfDictionary();
    dict.put("/Subtype", "/TrueType");
    dict.put("/FontDescriptor", descriptor);
    return new PdfFont("/F" + num, new ObjectRef(num, 0), dict);
  }

  @Test
  public void fontFlagsPickTheSubstituteFace() {
    // flags: 0x02 serif, 0x20 nonsymbolic (set for nearly every text font), 0x40 italic
    Font roman = CachedFont.get(font(1, 0x22), 12, 0, 0, 12).font();
    assertEquals("Serif", roman.getName());
    assertEquals(Font.PLAIN, roman.getStyle());
    assertEquals(Font.ITALIC, CachedFont.get(font(2, 0x42), 12, 0, 0, 12).font().getStyle());
  }

  @Test
  public void trueTypeArialAndCourierNewWithoutDescriptor() {
    // no descriptor gives no flags: the base name picks sans serif or fixed pitch
    PdfDictionary dict = new PdfDictionary();
    dict.put("/Subtype", "/TrueType");
    dict.put("/BaseFont", "/Arial");
    PdfFont arial = new PdfFont("/F3", new ObjectRef(3, 0), dict);
    assertEquals("SansSerif", CachedFont.get(arial, 12, 0, 0, 12).font().getName());
    dict.put("/BaseFont", "/CourierNew");
    PdfFont courier = new PdfFont("/F4", new ObjectRef(4, 0), dict);
    assertEquals("Monospaced", CachedFont.get(courier, 12, 0, 0, 12).font().getName());
  }
}
