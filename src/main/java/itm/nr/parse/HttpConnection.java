package itm.nr.parse;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A utility for fetching a document via HTTP.  The document is read
 * completely on open(), after which the socket is closed and the
 * content is served from a reader.
 <P>
 * The fetch uses HTTP 1.0.
 */
public class HttpConnection extends CharSource {

    /** the socket to the server, open only while fetching. */
    private Socket socket = null;

    /**
     * the Content-Length reported for the URL, 0 if none was given.
     */
    private int contentLength;

    /** the input stream. */
    private BufferedInputStream input;

    /** readLine buffer. */
    private StringBuffer line = new StringBuffer(80);

	/** class name for messaging. */
	private String className = getClass().getName(); 

	/**
	 * This port is used when the URL names none.
	 */
	protected static final int DEFAULT_PORT = 80;

    /** reader over the fetched document. */
    protected Source reader;


    /** connect to a url and read the document.
    * @param url the URL to fetch.
    * @exception IOException if there is no server at the host address
    * or the server doesn't answer with 200.
    */
     public void open(URL url) throws IOException {

	try {
		connect(url);
	} catch (IOException e) {
		disconnect();
		throw e;
	} catch (RuntimeException e) {
		disconnect();
		throw e;
	}

	// With no Content-Length (0) or one over 500000, the body is streamed. Otherwise exactly
	// contentLength bytes are bounded.
	if ((contentLength == 0) || (contentLength > LIMIT_LARGE))  {
		reader = new CacheFile(input);
		// Without a header, the length is taken from what the streaming reader reports.
		if (contentLength == 0) contentLength = ((CacheFile)reader).length();
	} else
		reader = new ByteSource(input, contentLength);
		
    // Disconnect as soon as the document is read.
	disconnect();
	// The read point starts at the beginning of the fetched document.
	seek(0);
   }


    /** close the connection and release all its resources.
     */
    public void close() {

		// Only the reader is released here. The socket was already closed by open().
		if (reader != null) reader.close();
    }


    /** get the next character from the saved file, the read point has been
     * previously set.
     */
	public char read() throws EOFException, IOException {	
		return reader.read();
	}
  
    /**
     * set the read point to a new location.
     * @param position the character file offset where the next character is 
     * read from the file.
     */
	public void seek(int position) throws IOException {
		// reader exists only after open() has succeeded.
		reader.seek(position);
	}
    
    /**
     * Return the read point.
     */
	public int position() {
		 return reader.position();
	}

    /**
     * Return the length of the read document, 0 if it is not available.
     */
	public int length() {
		return contentLength;
	}

    /**
     * open a server connection to read the given URL.  This answers with 
     * default port 80 unless otherwise specified.  this method resolves 
     * errors and issues the GET directive for the given url host & port,
     * then reads the response header.
     */
	private void connect(URL url) throws IOException {

		String host = url.getHost();
		int port = url.getPort();
		// getPort() returns -1 when the URL carries no port.
		if (port < 0) port = DEFAULT_PORT;
		
		// open the socket on a IP address:
		try {
			socket = new Socket(host, port);
		} catch (IOException e) {	
			// The original cause is replaced by a message naming only the host.
			throw new IOException(new StringBuffer().append("Unable to connect to ").append(host).toString());
		}
	
		// send the request:
	
		//  HTTP 1.0 only:
		//
		String header =
		new StringBuffer().append("GET ").append(url.getFile()).append(" HTTP").append('/').append("1.0\r\n").append("User-Agent: NetResults").append('/').append("1.2 [en] (Java; 1.0.2)\r\n").append("Host: ").append(host).append("\r\n").append("Accept: *").append('/').append("*\r\n").append("Accept-Charset: *\r\n").append("\r\n").toString();
	
		// writeBytes sends the low byte of each char, which matches the ASCII request header.
		DataOutputStream output = new DataOutputStream(socket.getOutputStream());		try {
			output.writeBytes(header);
		} catch (IOException e) {
			throw new IOException("Socket send error");
		}
		
		// read the response header
		input = new BufferedInputStream(socket.getInputStream());
		String answerLine = readLine();
		StringTokenizer tokenize = new StringTokenizer(answerLine);
		// The status code is checked only when the status line has at least two tokens. A
		// shorter line passes unchecked.
		if (tokenize.countTokens() >= 2) {
			tokenize.nextToken(); // skip over HTTP/1.0
			String responseCode = tokenize.nextToken();
			if (!responseCode.equals("200") ) {
				// The reason phrase is rebuilt from the remaining tokens. For example, "HTTP/1.0
				// 404 Not Found" gives "HTTP Server returned: 404  Not Found for /x", with two
				// spaces after the code.
				answerLine = "";
				while( tokenize.hasMoreTokens() )
					answerLine = new StringBuffer().append(answerLine).append(" ").append(tokenize.nextToken()).toString();
				header =
				new StringBuffer().append("HTTP Server returned: ").append(responseCode).append(" ").append(answerLine).append(" for ").append(url.getFile()).toString();
				throw new IOException(header);
			}
		}
			
		// read document size
		contentLength = 0;
		// Headers are read up to the blank line, which leaves input at the first body byte.
		while( true ) {
			answerLine = readLine();
			if (answerLine.length() == 0) return;
			tokenize = new StringTokenizer(answerLine);
			// The name must be the first token with its colon attached, matched ignoring case. A
			// later header overrides an earlier one. A non-numeric value throws
			// NumberFormatException.
			if (tokenize.countTokens() >= 2 && tokenize.nextToken().equalsIgnoreCase("Content-Length:") )
				contentLength = Integer.parseInt( tokenize.nextToken());
		}
	}
	

    /** close the connection, release resources.
    */
	private void disconnect() {

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) { 
			}
			// The field is cleared so a repeated disconnect does nothing.
			socket = null;
		}
	}


	/**
	 * Read a line.
	 * Lines delimiters are CRLF, LF, or EOF.
	 */
    private String readLine() throws IOException {

		line.setLength(0);
	
		try {
			for ( ;; ) {
				char c = readByte();
				switch(c) {
					case '\n':  // send the line				
						return line.toString();
					// A CR is dropped anywhere in the line, not only before an LF.
					case '\r': continue; 
				}
				line.append(c);
			}
		} catch (EOFException e) {
			 // EOF ends the current line. An empty line at EOF also ends the header loop.
			 return line.toString();	
		}
	}
	

    /** read and return a character from the input stream.
     */
	private char readByte() throws EOFException, IOException {
		 int cc = input.read();
		 if (cc < 0) throw new EOFException();
		 // The byte is returned as a char with no charset decoding.
		 return (char)cc;
	}

}
