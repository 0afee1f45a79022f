package itm.nr.parse;

import itm.nr.pdf.PdfDocument;
import itm.nr.util.CharUtil;
import itm.nr.util.DocumentException;
import itm.nr.util.Options;
import itm.nr.util.ParseResult;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A parser for several document types.  Based on the type determined
 * upon open()ing, the appropriate document reader is instantiated.
 * See open(), next(), and parse() for further information.  The
 * following document types are supported:
 *
 * <ul>
 * <li> TEXT (2)
 * <li> HTML (1)
 * <li> POSTSCRIPT (3)
 * <li> SERVERSIDE/HTML (4)
 * <li> DIGITALPAPER (5)
 * <li> ADOBE/PDF (6)
 * </ul>
 */
 
public class DocumentParser implements Parseable {
	
	private static Hashtable typeNames = new Hashtable();

	static {
		typeNames.put("Text", new Integer(2));
		typeNames.put("HTML", new Integer(1));
		typeNames.put("Postscript", new Integer(3));
		typeNames.put("Server-side HTML", new Integer(4));
		typeNames.put("DigitalPaper", new Integer(5));
		typeNames.put("Adobe Acrobat PDF", new Integer(6));
	}

	/** type prefix for the tokens of the current section. */
	protected char prefix;
    protected AbstractDocument reader;
    
    /** the token buffer. */
    protected Vector tokens;
    
    /** tokens of the current section. */
    protected Vector sectionTokens;

    /** section container. */
    protected Vector sections;

    private boolean inSection;

    /** content type. */
    protected short type;

	/** current token buffer. */
	private StringBuffer buffer;   
	protected Tokenizer tokenizer;

    /** url of the parsed document. */
    protected URL url; 

   /** options in effect. */
   protected Options options;

    /** allocate a parser without options.
     */
     public DocumentParser() {
	this(null);
    }
	
	/** constructor.
	 */
	public DocumentParser(Options config) {
		options = config;
		reader = null;
		tokens = new Vector();
		sectionTokens = new Vector();
		sections = new Vector();
		buffer = new StringBuffer();
		tokenizer = new Tokenizer();
	}
	
   /** open the document and create the reader for its type.
    *
    * @param url the absolute url for an external document.
    * @param requested the document type, or 0 to guess it from the url.
    * @return the document type used.
    * @exception DocumentException if the document type is unknown.
    * @exception IOException if a transport error is encountered somewhere 
    * trying to fetch the document.
    * @exception ProtocolException if the transport protocol for the URL 
    * is not supported.
    */

	public short open(URL url, short requested)
			throws DocumentException, ProtocolException, IOException
	{
		this.url = url;
		close();
		tokens = new Vector(); sectionTokens = new Vector(); sections = new Vector(); inSection = false;
		type = requested;
		if (requested == 0) {  // no type given: guess it from the url
			if (this.url.getProtocol().equalsIgnoreCase("http") && this.url.getFile().equals(String.valueOf('/'))) {
				type = 1;
			} else {
				String lower = this.url.toString().toLowerCase();
				if (lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".shtml")) {
					type = 1;
				} else if (lower.endsWith(".ps") || lower.endsWith(".gs")) {
					type = 3;
				} else if (lower.endsWith(".pdf")) {
					type = 6;
				} else 
					type = 2;
			}
		}
		switch (type) {
		case 1:  // HTML
		case 4:  // server-side HTML
			reader = new HtmlDocument(options);
			break;
		case 5:  // DigitalPaper
		case 2:  // text
			reader = new TextDocument(options);
			break;
		case 3:  // Postscript
			reader = new PostscriptDocument(options);
			break;
		case 6:  // PDF
			reader = new PdfDocument();
			break;
		default:
			throw new DocumentException(new StringBuffer().append("Unknown document type: ").append(String.valueOf(requested)).toString());		
		}
	
		// open the content:
		reader.open(this.url);
		return type;
	}
	
    /** finalize the parser, making sure that input streaming is terminated.
    */ 
    protected void finalize() {
        close();
    }

    /** terminate the parsing of the document, release any resources.
    */  
    public void close() {
    if (reader != null) {
            reader.close();
            reader = null;
        }
    }

	/** return the human readable names of the known document types,
	 * mapped to their type numbers.
     */
    public static Hashtable getTypeNames() {
    	return  typeNames;
    }
    
    /** position the parse point in the document. 
     *
     * @param position where in the character stream the subject section begins.
     * @param length a hint for the chunksize per subsequent loads.  this 
     * does not indicate a logical size.
     */
     public void seek(int position, int length) throws IOException {
	
	  try {
	   	if (reader == null) return;
	   	reader.seek(position, length);
	   } catch (IOException e) {
		   throw e;
	   }
    }
    
    /** pass a limit on to the open document.
     * @param limit the new limit.
     */
     public void setLimit(int limit) {
     	
     	if (reader == null) return;
     	reader.setLimit(limit);
     }  	

    /**
     * walk the document a token at a time forwards
     * from the previous seek() point, returning the 
     * next token.  Unless the parser has no options, the token
     * is prefixed with a type character.
     * null is returned if no document is open.
     */
    public StringBuffer next() throws IOException {

    	if (reader == null) return null;
    	if (options == null) return nextPlain();
		if (type == 3)
			return nextPostscript();
	
	    if (inSection) {
	    	buffer.setLength(0);
	   		if (!sectionTokens.isEmpty()) {  // exhaust section token buffer
				nextPrefixed();
				return buffer;
	    	} else if (!sections.isEmpty()) {
		    	Section section = (Section)sections.firstElement();
		    	prefix = section.getPrefix();
		    	sectionTokens = tokenizer.splitSection(section);
		    	sections.removeElementAt(0);
				if (sectionTokens.isEmpty()) return next();
				nextPrefixed();				
				return buffer;
			}
			inSection = false;
	    }
	
    	if (fillTokens()) {    // the buffer already holds the result
    		return buffer;
    	} else {
    		nextTagged();
    	}
		return buffer;
    }

	/**
	 * Move the next section token into the buffer, without a prefix.
	 */	
	private void nextSectionValue() {
		buffer.setLength(0);
		buffer.append(sectionTokens.firstElement());
		sectionTokens.removeElementAt(0);
	}

	/**
	 * Move the next token into the buffer with the textual prefix.
	 */	
	private void nextTagged() {
		buffer.setLength(0);
		buffer.append('\u0001');
		buffer.append(tokens.firstElement());
		tokens.removeElementAt(0);
	}

	/**
	 * Move the next section token into the buffer with the section prefix.
	 */	
	private void nextPrefixed() {
		buffer.setLength(0);
		buffer.append(prefix);
		buffer.append(sectionTokens.firstElement());
		sectionTokens.removeElementAt(0);
	}
    
    /**
     * Fill the token container.
     * Return true if the buffer already holds the result, false if
     * there were tokens left over.
     */
	private boolean fillTokens() throws IOException {

		while (tokens.isEmpty()) {  
			buffer.setLength(0);
			buffer.append(reader.readChunk());
			int length = buffer.length();
			if (length < 1) return true;
			boolean blank = true;
			for (int i = 0; i < length; i++) {
				if (!CharUtil.isBlank(buffer.charAt(i))) {
					tokens = tokenizer.split(buffer);
					if (!tokens.isEmpty()) {
						nextTagged();
						return true;
					}
					blank = false;
					break;  // no tokens: read the next chunk
				}
			}
			if (blank) {
				buffer.insert(0, '\u0001');	
				return true;
			}
		}
		return false;
	}

	/**
	 * Fill the token container, return the first token with the textual prefix.
	 */
	private StringBuffer nextPostscript() throws IOException {
		
		while (tokens.isEmpty()) {  
			buffer.setLength(0);
			buffer.append(reader.readChunk());
			if (buffer.length() < 1) return buffer;
			for (int i = 0; i < buffer.length(); i++) {
				if (!CharUtil.isBlank(buffer.charAt(i))) {  
					tokens = tokenizer.split(buffer);
					buffer.setLength(0);
					if (!tokens.isEmpty()) {
						buffer.append(tokens.firstElement());
						tokens.removeElementAt(0);
						buffer.insert(0, '\u0001');
						return buffer;
					}
					break;
				}
			}
			if (buffer.length() != 0) {
				buffer.insert(0, '\u0001');
				return buffer;
			}
		}
		buffer.setLength(0);
		buffer.append(tokens.firstElement());
		tokens.removeElementAt(0);
		buffer.insert(0, '\u0001');
		return buffer;
	}
	
    /**
     * Return the next token without a type prefix.
     */
	private StringBuffer nextPlain() throws IOException {
    	if (inSection) {
	    	buffer.setLength(0);
		    if (!sectionTokens.isEmpty()) {  // exhaust section token buffer
				nextSectionValue();
	    	} else if (!sections.isEmpty()) {
		    	Section section = (Section)sections.firstElement();
		    	sectionTokens = tokenizer.splitSection(section);
		    	sections.removeElementAt(0);
				if (sectionTokens.isEmpty()) return nextPlain();
				nextSectionValue();				
			} else {
				fillPlain();
				inSection = false;
			}
	    } else {
			fillPlain();
	    }
		return buffer;	
	} 
	
    /**
     * Fill the token container and move 1 token into the buffer.
     */
	private void fillPlain() throws IOException {

		while (tokens.isEmpty()) {  
			buffer.setLength(0);
			buffer.append(reader.readChunk());
			if (buffer.length() < 1) return;
			for (int i = 0; i < buffer.length(); i++) {
				if (!CharUtil.isBlank(buffer.charAt(i))) {  
					tokens = tokenizer.split(buffer);
					buffer.setLength(0);
					if (!tokens.isEmpty()) {
						buffer.append(tokens.firstElement());
						tokens.removeElementAt(0);
						return;
					}
					break;
				}
			}
			if (buffer.length() != 0) return;
		}
		buffer.setLength(0);
		buffer.append(tokens.firstElement());
		tokens.removeElementAt(0);
	}

    /**
     * attach a callback to the open document at the given offset.
     *
     * @param offset where in the character stream the callback applies.
     * @param callback the callback to attach.
     */
     public void attach(int offset, Callback callback) throws IOException {
   
     	if (reader == null) return;
     	reader.attach(offset, callback);
     }  
    
   /** parse the document from its start and return the result.
    * the sections pending afterwards are handed out by next().
    *
    * @return the parse result, or null if no document is open.
    */	 
	public ParseResult parse() throws IOException {

		if (reader == null) return null;
		seek(0, 10000);
		ParseResult result = reader.finish();
		sections = reader.getPending();
		inSection = !sections.isEmpty();
		return result;
	}

}
