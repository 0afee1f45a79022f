/*
 * Reads and writes a key=value configuration file as a Properties table. loadFile opens the file
 * and passes the stream to load, which stores one entry per line. getProperty trims values as they
 * are read, so stored values may keep their surrounding spaces. saveFile rewrites the whole table
 * through save. Comments in the file that was read are not written back; the saved file starts
 * with a header comment and the current date instead.
 */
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

public class ConfigProperties extends Properties {
public String getProperty(String name) {
	
	// An absent key returns null here, because calling trim on the missing value would throw.
	if(super.getProperty(name)==null)
		return null;
	else
		return super.getProperty(name).trim();
	
}

public String getProperty(String name,String defaultvalue) {

	// When the default is non-null, this never returns null, and the default is trimmed the same
	// way as a stored value.
	if(super.getProperty(name,defaultvalue)==null)
		return null;
	else
		return super.getProperty(name,defaultvalue).trim();
			
}

public synchronized void loadFile(String p) throws IOException {
	InputStream inputStream = new FileInputStream(p);
	try {
		this.load(inputStream);
	} catch (IOException ioe) {
		// The caught exception's message is not carried over, so callers see only a bare
		// IOException; the stream is still closed in the finally block.
		throw new IOException();
	} finally {
		try {
	    inputStream.close();
	} catch (IOException ignore) {}
	}
}

public synchronized void load(InputStream inputStream) throws IOException {
	DataInputStream in=new DataInputStream(inputStream);
	String s;
	while((s=in.readLine())!=null) {
		s=s.trim();
		if(s.length()==0 || s.charAt(0)=='#' || s.charAt(0)=='!') {
			continue;
		}
		// Splits at the first '=', and lines without '=' are skipped. Nothing is unescaped. The
		// key is trimmed, so "A = b" stores key "A" and value " b", and the value is trimmed only
		// when read. A later duplicate key replaces an earlier one.
		int i=s.indexOf('=');
		if(i>=0) put(s.substring(0,i).trim(),s.substring(i+1));
	}
	try {
		in.close();
	} catch (IOException ignore) {}
}

public synchronized void saveFile(String p, String header) throws IOException {
	OutputStream outputStream = new FileOutputStream(p);
	save(outputStream,header);
	try {
		outputStream.close();
	} catch (IOException ignore) {}
	
}

public synchronized void save(OutputStream outputStream, String header) {
	// fileOutput is true only when the runtime returned a different, wrapping stream, and that
	// decides below whether characters above 0xff are written raw.
	OutputStream localizedStream=Runtime.getRuntime().getLocalizedOutputStream(outputStream);
	PrintStream out=new PrintStream(localizedStream,false);
	String propName,propVal;
	boolean fileOutput=(localizedStream!=outputStream);
	if(header!=null) {
		// An empty header, as Config.commit passes, still writes a line holding only '#'.
		out.write('#');
		out.println(header);
	}
	out.write('#');
	out.println(new Date());
	Enumeration e=keys();
	while(e.hasMoreElements()) {
		propName=(String)e.nextElement();
		out.print(propName);
		out.write('=');
		propVal=(String)get(propName);
		int len=propVal.length();
		boolean space=false;
		for(int i=0;i<len;i++) {
			char ch=propVal.charAt(i);
			switch(ch) {
			case '\n':
				out.write('\\');
				out.write('n');
				break;
			case '\r':
				out.write('\\');
				out.write('r');
				break;
			case '\t':
				out.write('\t');
				break;
			case '\\':
				out.write('\\');
				break;
			default:
				if(ch>=' ' && ch<=0xff && (!space || ch!=' ')) {
					out.write(ch);
					break;
				}
				// characters above Latin-1 go out unescaped when the stream was localized
				if (ch > 0xff && fileOutput) {
					out.write((int)ch);
					break;
				}
				out.write('\\');
				out.write('u');
				out.write(Character.forDigit((ch>>12)&0xf,16));
				out.write(Character.forDigit((ch>>8)&0xf,16));
				out.write(Character.forDigit((ch>>4)&0xf,16));
				out.write(Character.forDigit(ch&0xf,16));
				break;
			}
			space=false;
		}
		out.write('\n');
	}
}

}
