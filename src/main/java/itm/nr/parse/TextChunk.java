package itm.nr.parse;

/** A single piece of text along with its 
 * classification.
 */
public class TextChunk {
	
	/** The text itself */
	private StringBuffer text;
	
	/** The text's kind designation */
	private char kind;

	/**
	 * Constructor.
	 */
	public TextChunk(StringBuffer _text, char _kind) {
		// The buffer is kept, not copied, so later changes by the caller show through getText.
		text= _text;
		kind= _kind;
	}

	/**
	 * Return the text itself.
	 * @return A StringBuffer with the text.
	 */	
	public StringBuffer getText() {
		return text;
	}
	
	
	/**
	 * Return the kind designation for the text.
	 * @return A char with the kind designation.
	 */
	public char getKind() {
		return kind;
	}

		
		
}
