/*
 * Holds one document-list record of a URL, a short document type and an int record definition, and
 * converts it to and from a text line of three space-separated fields. writeEntry prints the
 * layout that readEntry parses. clone gives a copy that shares no URL object with the original.
 */
package itm.nr.invert;

import itm.nr.parse.SourceConstants;
import itm.nr.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class DocumentListEntry implements Cloneable, SourceConstants {
	
	public short documentType;
	public URL url;
	public int recordDefinition;
	
    /**
     * A new entry has type 0, record definition 1 and a null url.
     */
    public DocumentListEntry() {
    	documentType = 0;
    	recordDefinition = 1;
    }
	/**
	 * The URL is rebuilt from its string; null comes back if that fails or cloning is refused.
	 */
	public synchronized Object clone() {
		try {
			DocumentListEntry result = (DocumentListEntry) super.clone();
			if (url != null) {
				result.url = new URL(url.toString());
			}
			result.documentType = documentType;
			result.recordDefinition = recordDefinition;
			return result;
		} catch (MalformedURLException e) {
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}
	public void printDetails(PrintStream s) {
		if (url != null) {
			s.println(new StringBuffer("url: ").append(url.toString()).toString());
		} else {
			s.println("url: null");
		}
		s.println(new StringBuffer("documentType: ").append(documentType).toString());
		s.println(new StringBuffer("recordDefinition: ").append(recordDefinition).toString());
	}
	public void readEntry(DataInputStream s) throws EOFException, IOException,
													ItemNotFoundException,
			MalformedURLException {
		
		String tmpl;
		StringTokenizer line;
		String tmp;
		
		// End of input is reported as EOFException, not as a null return.
		if ((tmpl = s.readLine()) == null) {
			throw new EOFException();
		}
		
		line = new StringTokenizer(tmpl);
		if (line.countTokens() != 3) {
			throw new ItemNotFoundException(new StringBuffer("Missing fields in document list file ").append(tmpl).toString());
		}
		
		url = new URL(line.nextToken());
		
		tmp = line.nextToken();
		// The value is parsed as an int and narrowed, so numbers outside the short range wrap.
		documentType = (short) Integer.parseInt(tmp);
		tmp = line.nextToken();
		recordDefinition = Integer.parseInt(tmp);
	}
	public void writeEntry(PrintStream s) throws IOException {
		// url must be non-null here and in toString.
		s.print(url.toString());
		s.print(" ");
		s.print(documentType);
		s.print(" ");
		s.println(recordDefinition);
	}
	public String toString() {
		String result = url.toString();
		String protocol = url.getProtocol();
		
		if (result.startsWith(new StringBuffer(protocol).append("://").toString())) {
			return result;
		}
		int startPos = protocol.length() + 1;
		int stopPos = result.length();
		return new StringBuffer(protocol).append("://").append(result.substring(startPos, stopPos)).toString();
	}
}
