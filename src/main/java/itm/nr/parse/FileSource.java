/*
 * Opens a local file named by a URL and serves its characters through a Source picked by file
 * size, to which read, seek and position delegate. open must run before read, seek or position,
 * since those use source without a null check. close and finalize release the source.
 */
package itm.nr.parse;

import itm.nr.url.UrlEncoder;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * A specialized text source for File input.
 */
public class FileSource extends CharSource {

  /**
   * Character source.
   */
  protected Source source;

  /**
   * Source length in characters.
   */
  private int length;

  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }

  /**
   * Open character stream for file.
   */
  public void open(URL url) throws IOException {
    FileInputStream in = null;
    String name = url.getFile();
    name = UrlEncoder.decode(name);
    // A drive written with '|' is rebuilt: "/C|/a.txt" becomes "/C:/a.txt", then dropping the
    // first character gives "C:/a.txt".
    if (name.indexOf('|') > 0) {
      name = name.replace('|', ':').substring(1);
    }
    try {
      in = new FileInputStream(name);
    } catch (IOException e) {      
      // Fallback: the whole decoded URL string minus its first seven characters, with '|' mapped
      // to ':'.
      name = UrlEncoder.decode(url.toString()).substring(7).replace('|', ':');
      try {
        in = new FileInputStream(name);
      } catch (IOException e2) {
        throw new IOException("Unable to open " + name);
      }
    }
    try {
    length = in.available();

    // An unknown size (available() returned 0) or one above LIMIT_LARGE goes to a CacheFile, which
    // then supplies the length; smaller files use a ByteSource given the known length.
    if (length == 0 || length > LIMIT_LARGE) {
      source = new CacheFile(in);
      if (length == 0) {
        length = ((CacheFile)source).length();
      }
    } else {
      source = new ByteSource(in, length);
    }
    } finally {
      in.close();
    }
    seek(0);
  }
  
  /**
   * Close the character source. 
   */
  public void close() {
    if (source != null) {
      source.close();
    }
  }

  public char read() throws EOFException, IOException {
    return source.read();
  }

  public void seek(int pos) throws IOException {
    source.seek(pos);
  }

  public int position() {
    return source.position();
  }

  /**
   * Get the length of the file in characters.
   */
  public int length() throws IOException {
    return length;
  }

}
