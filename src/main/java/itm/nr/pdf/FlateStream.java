/*
 * Inflates zlib data from the underlying stream into buf. fill() feeds the Inflater up to 512
 * bytes at a time and returns each non-empty batch of output, or -1 when the data ends or fails;
 * reset() restarts the Inflater.
 */
package itm.nr.pdf;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// FlateDecode: zlib data, inflated with java.util.zip
class FlateStream extends FilterStream {
    private Inflater inflater = new Inflater();
    private byte[] input = new byte[512];

    FlateStream(PDFStream str) {
        super(str);
        buf = new byte[4096];
    }

    void reset() {
        inflater.reset();
    }

    int fill() {
        try {
            // inflate() can return 0 while it waits for more input, so this loops until it yields
            // bytes, ends, or asks for a preset dictionary, which is never set here.
            while (!inflater.finished()) {
                if (inflater.needsInput()) {
                    int n = 0;
                    int c;
                    while (n < input.length && (c = str.read()) != -1) {
                        input[n++] = (byte)c;
                    }
                    // The source ran out before the inflater finished, so the data is cut short.
                    if (n == 0) {
                        Diagnostics.error(getPos(), "Unexpected end of Flate stream");
                        return -1;
                    }
                    inflater.setInput(input, 0, n);
                }
                int n = inflater.inflate(buf);
                if (n > 0) {
                    return n;
                }
                if (inflater.needsDictionary()) {
                    break;
                }
            }
        } catch (DataFormatException e) {
            Diagnostics.error(getPos(), "Bad Flate data: " + e.getMessage());
        }
        // Reached at the data's end, on a dictionary request, or after bad data.
        return -1;
    }
}
