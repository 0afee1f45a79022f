/*
 * Looks up document titles and URLs in a search database stored as block files named base + "." +
 * block number + ".doc", each holding docBlockSize documents. The first lookup of any document in
 * a block reads that whole block into the titles and URLs arrays, so later lookups in the same
 * block return from memory. The base is opened as a local file when built from a String and over
 * the network when built from a URL. docTitle and docURL are synchronized, so a block load
 * finishes before another lookup reads the arrays.
 */
package applets.search;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
* public class for read-only index documents, in a search DB
*/
public class SearchDocumentReader  {

	protected URL urlName;	// db url
	protected String fileName;	// db file
	protected String titles[];	// document meta data
	protected String URLs[];
	public int totalDocs;
	public int docBlockSize;
	
/****************************************************************************
* Document Reader
****************************************************************************/

/**
* SearchDocumentReader (Constructor):
* Init object.
**/
public SearchDocumentReader(String name, int totalDocs, int docBlockSize) {

	urlName = null;
	fileName = name;
	// Arrays hold one slot per document, so docIndex must lie in 0 to totalDocs-1.
	titles = new String[totalDocs];
	URLs = new String[totalDocs];
	this.totalDocs = totalDocs;
	this.docBlockSize = docBlockSize;
}

/**
* SearchDocumentReader (Constructor):
* Init object.
**/
public SearchDocumentReader(URL name, int totalDocs, int docBlockSize) {

	urlName = name;
	fileName = name.toString();
	titles = new String[totalDocs];
	URLs = new String[totalDocs];
	this.totalDocs = totalDocs;
	this.docBlockSize = docBlockSize;
}

/****************************************************************************
* Document Reader methods
****************************************************************************/

/**
* docTitle:
* Read doc title.
**/
public synchronized String docTitle(int docIndex)
	throws IOException {

	DataInputStream stream;
	// With docBlockSize 50, docIndex 123 gives block 2, read from base.2.doc.
	int fileIndex = docIndex/docBlockSize;
	
	// Null means the block is not loaded yet; loading fills both arrays for the whole block.
	if (titles[docIndex] == null) {
		if (urlName == null) {	
			stream = new DataInputStream(new FileInputStream(fileName
				+ "." + fileIndex  + ".doc")); 
		}
		else {
			URL docURL = new URL(urlName + "."
				+ fileIndex + ".doc");
			stream = new DataInputStream(docURL.openStream());
		}
		ReadDocFile(stream, docIndex);
	}
	return titles[docIndex];
}

/**
* docURL:
* Read doc URL.
**/
public synchronized String docURL(int docIndex) 
	throws IOException {
	
	DataInputStream stream;
	int fileIndex = docIndex/docBlockSize;
	
	if (URLs[docIndex] == null) {
		if (urlName == null) {	
			stream = new DataInputStream(new FileInputStream(fileName
				+ "." + fileIndex  + ".doc")); 
		}
		else {
			URL docURL = new URL(urlName + "."
				+ fileIndex + ".doc");
			stream = new DataInputStream(docURL.openStream());
		}
		ReadDocFile(stream, docIndex);
	}
	return URLs[docIndex];
}

/**
* ReadDocFile:
* Set up and read doc data.
**/
protected void ReadDocFile(DataInputStream stream, int docIndex) 
	throws IOException {

	try {
		String version = stream.readLine();
		// With totalDocs 120, docBlockSize 50 and docIndex 110: low is 100, high 150 is clipped to
		// 120, then lowered to 119, an inclusive bound.
		int lowIndex = (docIndex/docBlockSize)*docBlockSize;
		int highIndex = lowIndex + docBlockSize;
		if (highIndex > totalDocs)
			highIndex = totalDocs;
		highIndex--;
		ReadDocData(stream, version, lowIndex, highIndex);
	}
	finally {
		// Closing in finally releases the stream even when the version check or a read throws.
		stream.close();
	}
}

/**
* ReadDocData:
* Read doc data, cache in doc info tables.
**/
protected void ReadDocData(DataInputStream stream,
	String version, int lowIndex, int highIndex)
	throws IOException {

	// A bad header throws before anything is cached.
	if (!version.startsWith("JHL Search Document File version 1.0"))
		throw new IOException("unknown file format");
	
	for (int i=lowIndex; i<=highIndex 
		; i++) {	
		// Each document takes two lines, title then URL.
		titles[i] = stream.readLine();
		URLs[i] = stream.readLine();
	}
}

}	// end of public class
