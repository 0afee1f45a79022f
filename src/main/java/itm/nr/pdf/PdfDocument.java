package itm.nr.pdf;

import itm.nr.parse.AbstractDocument;
import itm.nr.parse.CharMap;
import itm.nr.parse.CharSource;
import itm.nr.parse.ParsedDocument;
import itm.nr.util.Config;
import itm.nr.util.ResultDocument;
import itm.nr.util.Segment;

import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;

// Reads a PDF document (type 6) for the indexer. When it is opened, the text of each page is
// collected through the content stream processor's text callbacks. A record is a page, its offset
// the page number, when PDF paging is on; else the whole document, at offset 0. The title is the
// document information's, else the first line of text.
public class PdfDocument extends AbstractDocument {
    private static final String TITLE_KEY = "/Title".intern();

    private Vector pageTexts = new Vector();            // the text of each page, in page order
    private StringBuffer text = new StringBuffer();     // the text of the whole document
    private String title;
    private String record = "";                         // the text of the record skip() chose
    private int wordPos;                                // where readWord() goes on in record

    public PdfDocument() {
        super();
    }

    public void open(URL url) throws ProtocolException, IOException {
        super.open(url);
        pageTexts.removeAllElements();
        text.setLength(0);
        record = "";
        TextCollector collector = new TextCollector();
        PdfReader reader = null;
        try {
            reader = new PdfReader(new TransportBytes(source));
            for (int i = 1; i <= reader.getPageCount(); ++i) {
                PdfDictionary page = reader.getPage(i);
                collector.text.setLength(0);
                new PageInfo(i, page, new PageBox(page)).writePage(collector, 72, 0);
                String pageText = collector.text.toString().trim();
                pageTexts.addElement(pageText);
                if (collector.firstLine == null && pageText.length() > 0) {
                    collector.firstLine = pageText;
                }
                text.append(i > 1 ? " " : "").append(pageText);
            }
            Object obj = reader.getInfo() == null ? null : reader.getInfo().get(TITLE_KEY);
            title = obj instanceof PdfString ? ((PdfString)obj).getValue().trim() : "";
        } catch (PdfException e) {
            throw new IOException(e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        if (title.length() == 0 && collector.firstLine != null) {
            title = collector.firstLine;
        }
    }

    public void readInto(int recordDefinition, ParsedDocument doc) {
        Segment item = new Segment();
        if (Config.isPdfPaging()) {
            for (int i = 0; i < pageTexts.size(); ++i) {
                item.offset = i + 1;
                item.size = ((String)pageTexts.elementAt(i)).length();
                doc.addItem(item);
            }
        } else {
            item.offset = 0;
            item.size = text.length();
            doc.addItem(item);
        }
    }

    // offset is a page number, or 0 for the whole document
    public void skip(int offset, int length) {
        record = offset > 0 && offset <= pageTexts.size()
            ? (String)pageTexts.elementAt(offset - 1) : text.toString();
        wordPos = 0;
    }

    public ResultDocument finish() {
        result.clear();
        pending.removeAllElements();
        result.setTitle(title);
        result.appendContent(text.length() > initialSize
            ? text.substring(0, initialSize) : text.toString());
        return result;
    }

    // the next word of the record, empty at its end
    public StringBuffer readWord() {
        buffer.setLength(0);
        int len = record.length();
        while (wordPos < len && Character.isWhitespace(record.charAt(wordPos))) {
            ++wordPos;
        }
        while (wordPos < len && !Character.isWhitespace(record.charAt(wordPos))) {
            buffer.append(CharMap.map(record.charAt(wordPos++)));
        }
        return buffer;
    }

    // Collects the text a page shows, with a space where the text moves to another line or
    // position, or past a gap of a quarter of the font size.
    private static class TextCollector extends BaseRenderer {
        StringBuffer text = new StringBuffer();
        String firstLine;                   // the document's first line of text

        boolean wantsGlyphs() {
            return false;
        }

        void drawText(GraphicsState state, String s) {
            text.append(s);
        }

        void updateTextMatrix(GraphicsState state) {
            String line = text.toString().trim();
            if (firstLine == null && line.length() > 0) {
                firstLine = line;
            }
            endWord();
        }

        void showSpaceAdjust(GraphicsState state, double delta) {
            if (delta < -250) {
                endWord();
            }
        }

        private void endWord() {
            if (text.length() > 0 && text.charAt(text.length() - 1) != ' ') {
                text.append(' ');
            }
        }
    }

    // The document's bytes, read through the transport the base class opened and closes.
    private static class TransportBytes extends ByteSource {
        private CharSource source;

        TransportBytes(CharSource source) {
            this.source = source;
        }

        public void close() {
        }

        public long getPosition() {
            return source.position();
        }

        public long length() throws IOException {
            return source.length();
        }

        public void seek(long pos) throws IOException {
            source.seek((int)pos);
        }

        public int read(byte[] buffer, int start, int count) throws IOException {
            int n = 0;
            try {
                for (; n < count; ++n) {
                    buffer[start + n] = (byte)source.read();
                }
            } catch (EOFException e) {
            }
            return n > 0 || count == 0 ? n : -1;
        }
    }
}
