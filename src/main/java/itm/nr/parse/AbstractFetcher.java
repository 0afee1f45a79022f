package itm.nr.parse;

import itm.nr.invert.Invertible;
import itm.nr.util.Context;
import itm.nr.util.Record;
import itm.nr.util.Settings;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;

/**
 * Base class for document fetchers.  The document is opened through a
 * connection chosen by the protocol of its URL (http or file) and is
 * then read in chunks by the subclasses.
 */
public abstract class AbstractFetcher implements  Invertible, Fetcher {
    
    /** size reported by the connection after seek(). */
    protected int size;

    /** the chunk size hint given to seek(). */
    protected int limit;

    /** read index, reset when a document is opened. */
    protected int index;

    /** count, reset by seek(). */
    protected int count;

    /** the data reader. */
    protected Connection connection;

    /** where the data comes/came from. */
    protected  URL url;

    /** the threshold set by setThreshold(). */
    protected  int threshold; 

    /** initial size in bytes of the read buffer. */
    protected  int blockSize;               

    /** maximum size in bytes of the read buffer, at least 1000. */
    protected  int maxBlockSize;            

    /** options in effect. */
    protected  Context options;    

    /** the chunk buffer. */    
    protected  StringBuffer buffer;

    /** the pending callbacks. */
    protected static Vector pending = new Vector();

    /** the report recipient. */
    protected static Record record = new Record();

    /** allocate the reader.
     */
    public AbstractFetcher() {
	this(null);
    }

    /** construct the reader with the given options.
     */
    public AbstractFetcher(Context options) {

	this.options = options;
	size = 0;
	count = 0;
	limit = 0;
	connection = null;
	threshold = 0;
	blockSize = Settings.getBlockSize();

	maxBlockSize = Settings.getMaxBlockSize();  
	// Configured values below 1000 are raised to the floor, so a setting of 500 gives a
	// maxBlockSize of 1000.
	if (maxBlockSize < 1000) maxBlockSize = 1000;

	buffer = new StringBuffer(62);
    }


    /** free what resources may be open or allocated.
     */
    public void finalize() throws Throwable {

	this.close();
	super.finalize();
    }

    /** open a source document through a connection for its protocol.
     *
     * @param url where the document comes/came from.
     * @exception ProtocolException if the protocol is neither http nor file.
     * @exception IOException if open fails.
     */
    public void open(URL url) throws ProtocolException, IOException {

	// Any connection from an earlier open() is released first. If the protocol is rejected below,
	// the fetcher is left with no connection.
	this.close();

	String protocol = url.getProtocol();

	// The protocol match ignores case, so "HTTP:" and "http:" both pick HttpConnection. Anything
	// but http or file throws.
	if (protocol.equalsIgnoreCase("http"))

	    connection = new HttpConnection( );
	else
	    if (protocol.equalsIgnoreCase("file"))

		connection = new FileReader();
	    else

		throw new ProtocolException();

	// The field keeps its own copy of the URL. The connection is opened with the caller's object.
	this.url = new URL(url.toString());
	connection.open(url);
	// index is reset only after the connection opened without throwing.
	index = 0;
    }


    /** close the document reader, releasing all its resources.
     */
    public void close() {

	if (connection != null) {
	    connection.close();
	    connection = null;
	}
    }
    /** set the read point.
     *
     * @param offset where in the char/byte array the subject section 
     * begins.
     * @param chunk a hint for the chunksize per subsequent loads.  this 
     * does not indicate a logical size.
     */
    public void seek(int offset, int chunk) 

	throws IOException {

	// Without an open document, seek is a no-op and throws nothing.
	if (connection == null) return;

	try {

	    connection.seek(offset);
	    // size is read after the seek. size, limit and count change only if both the seek and
	    // size() succeed.
	    size = connection.size();
	    limit = chunk;
	    count = 0;
	} catch (IOException e) {

	    throw e;
	}
    }

    /** set the threshold.
     * @param newSize the new threshold.
     */
    public void setThreshold(int newSize) {

	threshold = newSize;
    }

    /** return the pending callbacks.
     */
    public Vector getPending() {

	// pending is static, so every fetcher returns the same shared Vector.
	return pending;
    }
    /** attach a callback at the given offset.
     *
     * @param offset where in the character stream the subject section begins.
     * @param callback the method executed when a chunk of text is accepted.
     */

    abstract public  void attach(int offset, Listener callback) 
	throws IOException;

    /** surrender the document results.
     */    
    abstract public Record finish() throws IOException;

    /**
     * Provide the next available chunk of text.
     * @return the chunk.
     */
    abstract public StringBuffer readChunk() throws IOException;


}
