package itm.nr.pdf;

// Reads the data of an inline image (BI ... ID data EI): a stream over the content stream that
// the lexer reads, starting right after ID, with the filters the image dictionary names. Opening
// and closing it leave the content stream where it is, so after the image its input goes on at
// the image's end.
class InlineImageReader {
    private PDFStream content;
    private PdfDictionary dict;

    InlineImageReader(ContentSource source, PdfDictionary dict) {
        this.content = source.getStream();
        this.dict = dict;
    }

    PDFStream read() {
        return new InlineData().applyFilters();
    }

    private class InlineData extends PDFStream {
        void open() {
        }

        void close() {
        }

        int peek() {
            return content.peek();
        }

        int read() {
            return content.read();
        }

        int getPos() {
            return content.getPos();
        }

        PDFStream getBase() {
            return this;
        }

        PdfDictionary getDict() {
            return dict;
        }
    }
}
