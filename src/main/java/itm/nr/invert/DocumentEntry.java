/*
 * Holds one entry of a document list: a URL, a document type and a record definition. read parses
 * one whitespace-separated line with exactly these three fields, write prints them back in the
 * same order and format, and clone gives a copy whose URL is rebuilt from its string form.
 */
package itm.nr.invert;

import itm.nr.parse.$212;
import itm.nr.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class DocumentEntry implements Cloneable, $212 {
	public URL url;
	public short	documentType;
	public int recordDefinition;
	
	public DocumentEntry()
	{
		documentType = 0;
		recordDefinition = 1;
	}

	/**
	 * Returns null instead of throwing if the URL string no longer parses or cloning is refused.
	 */
	public synchronized Object clone()
	{
		DocumentEntry c=null;
		try {
			c = (DocumentEntry)super.clone();
			if (this.url != null)
				c.url = new URL(this.url.toString());
			c.documentType = this.documentType;
			c.recordDefinition = this.recordDefinition;
		} catch (MalformedURLException e) {
			return null;
		} catch (CloneNotSupportedException e) {
			return null;
		}
		return c;
	}

	public void dump(PrintStream stream) {
		if (url != null)
			stream.println("url: "+url.toString());
		else
			stream.println("url: null");
		stream.println("documentType: "+documentType);
		stream.println("recordDefinition: "+recordDefinition);
	}

	public void read(DataInputStream input) throws EOFException, IOException, ItemNotFoundException, MalformedURLException	{
		String line = input.readLine();
		if (line == null)
			throw new EOFException();

		StringTokenizer st = new StringTokenizer(line);
		// A line with any other token count throws ItemNotFoundException; a bad URL or non-numeric
		// field throws from the parse calls. A type of 70000 is cut to a short as 4464.
		if (st.countTokens() != 3)
			throw new ItemNotFoundException("Missing fields in document list file "+line);
		url = new URL(st.nextToken());
		documentType = (short)Integer.parseInt(st.nextToken());
		recordDefinition = Integer.parseInt(st.nextToken());
	}

	public void write(PrintStream stream) throws IOException	{
		stream.print(url.toString());
		stream.print(" ");
		stream.print(documentType);
		stream.print(" ");
		stream.println(recordDefinition);
	}
	
	public String toString() {
		String u = url.toString();
		String p = url.getProtocol();
		if (u.startsWith(p+"://"))
			return u;

		int n = p.length()+1;
		int e = u.length();
		return p+"://"+u.substring(n, e);
	} 
}
