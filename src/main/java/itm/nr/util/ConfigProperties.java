package itm.nr.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The <code>ConfigProperties</code> class represents a persistent set
 * of properties. The <code>ConfigProperties</code> can be saved to a
 * stream or loaded from a stream.
 */
public class ConfigProperties extends Properties {

    /**
     * Returns the trimmed property value, or <code>null</code>.
     */
    public String getProperty(String key) {
    // The value is trimmed, so "a= b " yields "b". The result is null only when the key and any
    // defaults lack it.
    if(super.getProperty(key) == null) {
      return null;
    }
    else {
      return super.getProperty(key).trim();
    }
  }

    /**
     * Returns the trimmed property value or default, or <code>null</code>.
     */
    public String getProperty(String key, String defaultValue) {
    // The result is null only if the key is absent and defaultValue is null. A default is trimmed
    // as well.
    if(super.getProperty(key,defaultValue) == null) {
      return null;
    }
    else {
      return super.getProperty(key,defaultValue).trim();
    }
  }

    /**
     * Reads a new properties list from an
     * external file.
     */
    public synchronized void loadFile(String filename) throws IOException {
      FileInputStream fis = new FileInputStream(filename);

      try {
        load(fis);
      } catch (IOException e) {throw new IOException();}

    finally {
    // The close runs in finally, so the file is released even when loading fails. Close errors are
    // ignored.
    try { fis.close(); } catch(IOException ioe) { }
    }
  }


    /**
     * Loads a property list from
     * some input stream. Empty lines and lines
     * beginning with '#' or '!' are ignored.
     */
    public synchronized void load(InputStream in) throws IOException {
        // readLine turns each byte into one char. No charset decoding, escapes or continuation
        // lines are applied.
        DataInputStream dis = new DataInputStream(in);
    String l;

    // read line by line
    // and parse
        while( ((l = dis.readLine()) != null) ) {
            // line must not have null length
            String line = l.trim();
            if (line.length()==0)
              continue;

            // line must not begin with comment
            if (line.charAt(0)=='#' || line.charAt(0)=='!')
              continue;

            // line must contain delimiter
            int eq = line.indexOf('=');
            if (eq<0)
              continue;
          // line seems valid; store key and value

            String key = line.substring(0,eq).trim();
            // The split is at the first '=', so "a=b=c" stores key "a" and value "b=c". The key
            // is trimmed but the value is not, so "a = b" stores key "a" and value " b".
            String value = line.substring(eq+1);

            // A later line with the same key overwrites an earlier one.
            put(key, value);
        }

        try {
            // Closing the DataInputStream also closes the stream the caller passed in.
            dis.close();
        } catch (IOException dum) {}

    return;
  }

    /**
     * Saves the contents to a properties file
     */
    public synchronized void saveFile(String path, String header) throws IOException {
    FileOutputStream fos = new FileOutputStream(path);
    this.save(fos, header);
    try { fos.close(); } catch(IOException ioe) {}
  }

    /**
     * saves a property list
     */
    public synchronized void save(OutputStream out, String header) {
        OutputStream localOut = out;
        PrintStream printOut = new PrintStream(localOut, false);
        // The stream is written as it is, so localized is false and chars above 255 are escaped.
        boolean localized = (localOut != out);

            if (header != null) {
                printOut.write('#');
                printOut.println(header);
            }

            printOut.write('#');
            // The timestamp is written as a '#' line, so load skips it.
            printOut.println(new Date());

            // keys() lists only this table's own entries, not defaults. Every value must be a
            // String for the cast below.
            for (Enumeration e = keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement();
                printOut.print(key);
                printOut.write('=');

                String val = (String)get(key);
                int valLen = val.length();

                // load keeps values verbatim, so a value is written as it is, chars up to 255
                // included. Only line ends and chars above 255, which a line of bytes can't hold,
                // are escaped, and load reads those back as escaped.
                for (int i = 0 ; i < valLen; i++) {
                    char ch = val.charAt(i);
                    switch (ch) {
                    case '\\':
                        printOut.write('\\');
                        break;
                    case '\n':
                        printOut.write('\\');
                        printOut.write('n');
                        break;
                    case '\r':
                        printOut.write('\\');
                        printOut.write('r');
                        break;
                    case '\t':
                        printOut.write('\t');
                        break;
                    default:
                        // Chars 32 to 255 are written unchanged, one byte each.
                        if ((ch >= ' ') && (ch <= 255)) {
                            printOut.write(ch);}
                        else if ((ch > 255) && localized) {
                            printOut.write(ch);
                        }
                        else {
                            printOut.write('\\');
                            printOut.write('u');
                            printOut.write(Character.forDigit((ch >> 12) & 0xF, 16));
                            printOut.write(Character.forDigit((ch >> 8) & 0xF, 16));
                            printOut.write(Character.forDigit((ch >> 4) & 0xF, 16));
              printOut.write(Character.forDigit(ch & 0xF, 16));
                        }
                        break;
                    }
                }
                // Lines always end with '\n', whatever the platform.
                printOut.write('\n');
            }
  }

}
