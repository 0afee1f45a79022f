package itm.nr.pdf;

import java.io.IOException;

class FileStream extends PDFStream {
    private static final int BUFFER_SIZE = 256;
    private static final int HEADER_SIZE = 1024;

    private ByteSource source;
    private int start;      // start position of the stream
    private int length;     // length of the stream, -1 if unknown
    private byte[] buffer;
    private int bufPos;     // position in buffer when reading
    private int bufLen;     // number of chars in buffer
    private int bufStart;   // position of buffer start in source
    private long savedPos;  // file position at stream open
    private PdfDictionary dict;

    FileStream(ByteSource file, int streamStart, int streamLen,
               PdfDictionary dict) {
        source = file;
        start = bufStart = streamStart;
        length = streamLen;
        buffer = new byte[BUFFER_SIZE];
        bufLen = 0;
        bufPos = 0;
        bufStart = 0;
        savedPos = -1;
        this.dict = dict;
    }

    // opens the FileStream
    void open() {
        // save current position and seek to start of stream
        try {
            savedPos = source.getPosition();
            source.seek(start);
        } catch (IOException e) {
            Diagnostics.warning(e.getMessage());
        }

        // reset the buffer; it is filled on the first read
        bufLen = 0;
        bufPos = 0;
        bufStart = start;
    }

    // closes the FileStream
    void close() {
        // restore the previous file position
        if (savedPos >= 0) {
            try {
                source.seek(savedPos);
            } catch (IOException e) {
                Diagnostics.warning(e.getMessage());
            }
        }
    }

    // return the next character without changing the position
    int peek() {
        if (bufPos >= bufLen) {
            if (!fillBuffer()) {
                return -1;
            }
        }
        return buffer[bufPos] & 0xff;
    }

    // return the next character and advance the position
    int read() {
        if (bufPos >= bufLen) {
            if (!fillBuffer()) {
                return -1;
            }
        }
        return buffer[bufPos++] & 0xff;
    }

    // fill the buffer (used by peek(), read())
    private boolean fillBuffer() {
        int numRead;

        // if there's already a buffer, the current start
        // position will be at the end of the buffer
        bufStart += bufLen;

        // read more data
        bufPos = bufLen = 0;
        if ((length >= 0) && (bufStart >= start + length)) {
            return false;
        }

        if ((length >= 0) && (bufStart + BUFFER_SIZE >=
                start + length)) {
            numRead = start + length - bufStart;
        } else {
            numRead = BUFFER_SIZE;
        }
        try {
            numRead = source.read(buffer, 0, numRead);
        } catch (IOException e) {
            Diagnostics.warning(e.getMessage());
            numRead = -1;
        }
        if (numRead == -1) {
            return false;
        }
        bufLen += numRead;

        return true;
    }

    // returns the position within the stream
    int getPos() {
        return bufStart + bufPos;
    }

    // sets the position within the stream
    void setPos(int pos) {
        try {
            // negative position is relative to end of file
            if (pos < 0) {
                pos += (int)source.length();
                if (pos < 0) {
                    pos = 0;
                }
            }

            // if position is in buffer, just set the offset into the buffer
            if (pos >= bufStart && pos < bufStart + bufLen) {
                bufPos = pos - bufStart;
            } else {
                // seek to new position and force reload of buffer
                source.seek(pos);
                bufStart = pos;
                bufLen = bufPos = 0;
            }
        } catch (IOException e) {
            Diagnostics.warning(e.getMessage());
        }
    }

    // returns the underlying file
    ByteSource getFile() {
        return source;
    }

    // returns the 'real' base stream
    PDFStream getBase() {
        return this;
    }

    // returns the Dictionary for the stream
    PdfDictionary getDict() {
        return dict;
    }

    int getStart()                  { return start; }

    // check the PDF version header at the start of the file
    boolean checkHeader() {
        StringBuffer buf = new StringBuffer(HEADER_SIZE);
        int c;

        // find the header string which looks something like '%PDF-1.2'
        for (int i = 0; i < HEADER_SIZE && (c = read()) != -1; ++i) {
            buf.append((char)c);
        }
        String hdr = buf.toString();
        int i = hdr.indexOf("%PDF-");
        if (i < 0) {
            Diagnostics.error(-1,
                "May not be a PDF file (continuing anyway)");
            return false;
        }

        // check PDF version number
        start += i;
        i += 5;
        int j = i;
        while (j < hdr.length() && !ContentSource.isDelimiter(hdr.charAt(j))) {
            ++j;
        }
        double ver = 0.0;
        try {
            ver = Double.valueOf(hdr.substring(i, j)).doubleValue();
        } catch (NumberFormatException e) {
            Diagnostics.warning(
                    new StringBuffer("Weird PDF version string '")
                    .append(hdr.substring(i, j))
                    .append(" '")
                    .append("(continuing anyway)").toString()
            );
            return false;
        }
        if (ver > 1.2) {
            Diagnostics.error(getPos(), new StringBuffer("PDF version ")
                    .append(hdr.substring(i, j))
                    .append(" -- jpdf supports version ")
                    .append("1.2")
                    .append(" (continuing anyway)").toString()
            );
            return false;
        }

        return true;
    }

    // test driver for the stream
    public static void main(String[] args) {
        RandomAccessSource ras = null;
        int c;

        if (args.length != 1) {
            System.err.println("Usage: java jpdf.FileStream <filename>");
            return;
        }
        try {
            ras = new RandomAccessSource(args[0]);
        } catch (IOException e) {
            System.err.println(new StringBuffer()
                    .append("I/O error: ")
                    .append(e.getMessage()).toString());
            return;
        }

        FileStream fst = new FileStream(ras, 20, 86, null);
        fst.open();
        while ((c = fst.read()) != -1) {
            System.out.print((char)c);
        }
    }
}
