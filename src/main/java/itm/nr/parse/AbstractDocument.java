package itm.nr.parse;

import itm.nr.util.Config;
import itm.nr.util.FieldMap;
import itm.nr.util.ResultDocument;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;

/**
 * Base class for document readers.  The document is opened through a
 * transport chosen by the protocol of its URL (http or file) and is
 * then handed out in chunks of text by the subclasses.
 */
public abstract class AbstractDocument implements  SourceConstants {
    
    /** the limit set by setLimit(). */
    protected int limit;

    /** the read position of the transport after skip(). */
    protected int offset;

    /** characters read since skip(), which resets it. */
    protected int chunk;
    
    /** characters read by finish(), reset when a document is opened. */
    protected int index;

    /** the data reader. */
    protected CharSource source;

    /** where the data comes/came from. */
    protected URL url;

    /** the chunk size hint given to skip(). */
    protected int length; 

    /** most characters of visible text kept for a document. */
    protected int initialSize;               

    /** longest line or quoted value read in one piece, at least 1000. */
    protected int internalMaxSize;            

    /** options in effect. */
    protected FieldMap options;    

    /** the chunk buffer. */    
    protected StringBuffer buffer;

    /** the pending sections. */
    protected static Vector pending = new Vector();

    /** the report recipient. */
    protected static ResultDocument result = new ResultDocument();

    /** allocate the reader.
     */
    public AbstractDocument() {
        this(null);
    }

    /** construct the reader with the given options.
     */
     public AbstractDocument(FieldMap options) {

	this.options = options;
	offset = 0;
	chunk = 0;
	length = 0;
	source = null;
	limit = 0;
	initialSize = Config.getInitialSize();


	internalMaxSize = Config.getMaxSize();  
	// Values below 1000 are raised to the floor, so 200 becomes 1000.
	if (internalMaxSize < 1000)
	    internalMaxSize = 1000;

	buffer = new StringBuffer(62);
    }


    /** free what resources may be open or allocated.
     */
    public void finalize() throws Throwable {

	this.close();
	super.finalize();
    }

    /** open a source document through a transport for its protocol.
     *
     * @param url where the document comes/came from.
     * @exception ProtocolException if the protocol is neither http nor file.
     * @exception IOException if open fails.
     */
    public void open(URL url) throws ProtocolException, IOException {

	// Any transport from an earlier open() is released first. If the protocol is rejected, source
	// stays null.
	this.close();

	String protocol = url.getProtocol();

	// The protocol match ignores case. Only http and file are accepted.
	if (protocol.equalsIgnoreCase("http"))

	    source = new HttpConnection( );
	else

	    if (protocol.equalsIgnoreCase("file"))

		source = new FileSource();
	    else

		throw new ProtocolException();

	// The field keeps a copy of the URL. The transport is opened with the caller's object.
	this.url = new URL(url.toString());
	source.open(url);
	// index is reset only after the transport opened without throwing.
	index = 0;
    }


    /** close the document reader, releasing all its resources.
     */
    public void close() {

	if (source != null) {

	    source.close();
	    source = null;
	}
    }
 
    /** Set the read point.
     *
     * @param offset where in the char/byte array the subject section 
     * begins.
     * @param length a hint for the chunksize per subsequent loads.  this 
     * does not indicate a logical size.
     */
     public void skip(int offset, int length) 

	throws IOException {

	  try {
	   	// With no document open, seek is a no-op and throws nothing.
	   	if (source == null) return;
	   	source.seek(offset);
	   	// offset takes the position the transport reports after the seek, not the value passed in.
	   	this.offset = source.position();
	   	this.length = length;
	   	// offset, length and chunk are left unchanged if the transport seek throws.
	   	chunk = 0;
	   } catch (IOException e) {
		   throw e;
	   }
    }
    
    /** set the limit.  there is no floor.
     * @param limit the new limit.
     */
     public void setLimit(int limit) {

	// Zero or negative values are stored as given.
	this.limit = limit;
    }


    /** return the pending sections.
     */
     public Vector pending() {

	// pending is static, so all readers share this one Vector, returned as the same object.
	return pending;
    }

    /** add the records of the document to doc.
     *
     * @param recordDefinition how the document is split into records.
     * @param doc receives a Segment for each record.
     */

    abstract public  void readInto(int recordDefinition, ParsedDocument doc) 
	throws IOException;

    /** surrender the document results.
     */    
    abstract public ResultDocument finish() throws IOException;

    /**
     * Provide the next available chunk of text.
     * @return the chunk.
     */
    abstract public StringBuffer readWord() throws IOException;
}
