package itm.nr.parse;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.Utils;
import itm.nr.util.Config;
import itm.nr.util.FieldMap;
import itm.nr.util.ResultDocument;
import itm.nr.util.Segment;
import itm.nr.util.UserEntry;

import java.io.EOFException;
import java.io.IOException;

/**
 * HTML parser class.
 */
public class HtmlParser extends AbstractDocument {
	
	/** response length seen, visible or not */
	private int consumed;
	
	/** maximum number of read chars */
	private int limit;
	/** number of chars so far in parsed string*/
	private int written;
	
	private int maxValueLength;
	
	/** characters written to text past the maximum length */
	private StringBuffer overflow;
	
	/** The table of known META names */
	private static UserEntries tagTable= null;
	
	private static boolean firstUse= true;
	
	/** last char output */
	private char lastChar;
	
	private static final char[] META_REST=   { 
		't', 'a', ' '};
	
	private static final char[] FONT_REST=   {
		'o', 'n', 't', ' '};
	
	private static final char[] TITLE_END_TAG= 
		{'/', 't', 'i', 't', 'l', 'e', '>'};
		
	private static final char[] STRONG_REST= {
		't', 'r', 'o', 'n', 'g', '>'};
		
	private static final int TITLE_END_MARK= 3;
	
	private static final int TITLE_BODY_MARK= 6;
	
	private static final int STATE_TEXT= 0;
	private static final int STATE_TAG_OPEN= 1;
	private static final int STATE_SKIP_TAG= 2;
	private static final int STATE_TITLE_START= 3;
	private static final int STATE_HEADING_START= 4;
	private static final int STATE_META_START= 5;
	private static final int STATE_TITLE_TEXT= 6;
	private static final int STATE_HEADING_TEXT= 7;
	private static final int STATE_META_TEXT= 8;
	private static final int STATE_PARA_START= 9;
	private static final int STATE_COMMENT_START= 10;
	private static final int STATE_COMMENT_TEXT= 11;

		
	/**
	 * Constructor.
	 */	
	public HtmlParser() {
		this(null);
	}
	
	/**
	 * Constructor.
	 * @param settings Indicates special settings for the parser
	 */
	public HtmlParser(FieldMap settings) {
		super(settings);
			if (firstUse) {
				try {
					firstUse= false;
					tagTable= new UserEntries(DatabaseCatalog.getPath(
						DatabaseCatalog.getIndexingName()), "HTML");
				} catch (IOException e) { }
			}
		
		overflow= new StringBuffer();
	}
	
	public void readInto(int mode, ParsedDocument sink) throws IOException {
		Segment span= new Segment();
		span.offset= 0;
		
		switch (mode) {
			case 1:
				scanParagraphs(span, sink);
				break;
			case 2:
			case 3: 
				span.size= super.source.length();
				sink.addItem(span);
				break;
		}
	}
	
	/**
	 * Extract the text for processing by other collaborators.
	 * @return The visible HTML text
	 */
	public ResultDocument finish() throws IOException {
		String prefix;
		int length;
		int k;
		StringBuffer text;
		
		result.clear();
		overflow.setLength(0);
		pending.removeAllElements();
		
		limit= super.source.length();
		if ((k= Config.getSegmentExtractionMaxFileSize()) < limit)
			limit= k;

		maxValueLength= Config.getUdmveLength();

		consumed= 0;
		written= 0;
		lastChar= 0;

		
		try {
			scan();
		} catch (Throwable e) {
			prefix= result.getContent().toString() 
					+ overflow.toString();
			length= prefix.length();
			for (k= length; k > 0; k--) {
				if (Character.isSpace(prefix.charAt(k - 1))) {
					prefix= prefix.substring(0, k);
					consumed-= (length - k);
					break;
				}
			}
			text= new StringBuffer(prefix);
			if (finishText(text)) {
				pending.addElement(
					new TextChunk(text, '\u0001'));
			}
			super.index= 
				consumed;
			throw e;
		}
		
		prefix= result.getContent().toString() 
				+ overflow.toString();
		length= prefix.length();
		for (k= length; k > 0; k--) {
			if (Character.isSpace(prefix.charAt(k - 1))) {
				prefix= prefix.substring(0, k);
				consumed-= (length - k);
				break;
			}
		}
		text= new StringBuffer(prefix);
		if (finishText(text)) {
			pending.addElement(
				new TextChunk(text, '\u0001'));
		}
		super.index= consumed;
		return result;
	}
	
	/**
	 * Get the next word of the range set by skip().
	 * @return A StringBuffer containing the word
	 */
	public StringBuffer readWord() {
		try {
			try {
				super.buffer.setLength(0);
				scanWord();
			} catch (IOException e) { }
		} catch (Throwable e) { }
		return super.buffer;
	}
	
	/**
	 * Set range on the response.
	 * @param start Start offset.
	 * @param length Length of the range.
	 */
	public void skip(int start, int length) 
			throws IOException {
		if ((start + length) < super.index) 
			super.skip(start, 0);
		else if (start < super.index) {
			int headLength= length - (super.index - start);
			super.skip(super.index, headLength);
		} else 
			super.skip(start, length);		
	}
	
	/**
	 * Scan the HTML producing the visible text.
	 */
	private void scan() throws IOException {
		char c;
		int state= STATE_TEXT;
		boolean headingFound= false,
			titleFound= false;
		
		try {
			do {
				c= nextChar();

				switch (state) {
					case STATE_TEXT: // text, not in a tag
						if (c == '<') {
							state= STATE_TAG_OPEN;
						} else {
							emit(c);
						}
						break;
					case STATE_TAG_OPEN:  // '<' seen
						state= classifyTag(c);
						if (titleFound && state == STATE_TITLE_START) {
							state= STATE_SKIP_TAG;
						} else if (headingFound 
								&& state == STATE_HEADING_START) {
							state= STATE_SKIP_TAG;
						}
						break;
					case STATE_SKIP_TAG:  // inside non-visible tag
						finishTag(c);
						state= STATE_TEXT;
						break;
					case STATE_TITLE_START: // in what may be a title
						state= matchTitleStart(c);
						break;
					case STATE_HEADING_START:
						state= matchHeadingStart(c);
						break;
					case STATE_META_START:
						state= matchMetaStart(c);
						break;
					case STATE_TITLE_TEXT:
						collectTitleText(c);
						titleFound= true;
						state= STATE_TEXT;
						break;
					case STATE_HEADING_TEXT:
						collectHeadingText(c);
						headingFound= true;
						state= STATE_TEXT;
						break;
					case STATE_META_TEXT:
						handleMeta(c);
						state= STATE_TEXT;
						break;
					case STATE_COMMENT_START:
						state= matchCommentStart(c);
						break;
					case STATE_COMMENT_TEXT:
						skipComment(c);
						state= STATE_TEXT;
						break;
				}
			} while (consumed <= limit);
			throw new EOFException();
		} catch (EOFException e) {
			if ((state != STATE_TEXT) 
					&& (state != STATE_META_TEXT)) {
				skipToTagEnd();
			}
		}

	}
		
	private char nextChar() throws IOException {
		char c= readChar();
		
		if (consumed > limit) {
			consumed--;
			throw new EOFException(); 
		} else {
			return c;
		}
	}
	
	private char readChar() throws IOException {
		char c= super.source.read();
		consumed++;
		return c;
	}
		
	private void skipToTagEnd() throws IOException {
		char c;

		while ((c= readChar()) != '>')
			;
	}
	
	private void finishTag(char c) throws IOException {
		if (c == '>') 
			return;
		skipToTagEnd();
	}
	
	private int classifyTag(char c) {
		int state= STATE_TEXT;

		if (sameLetter(c, 't')) {
			state= STATE_TITLE_START;
		} else if (sameLetter(c, 'h')) {
			state= STATE_HEADING_START;
		} else if (sameLetter(c, 'm'))  {
			state= STATE_META_START;
		} else if (c == '!') {
			state= STATE_COMMENT_START;
		} else if (c == '/' || c == '?' || Utils.isLetter(c)) {
			state= STATE_SKIP_TAG;
		} else {
			emit('<');
			emit(c);
		}
		return state;
	}
	
	private boolean sameLetter(char lower, char fromTable) {
		if (Character.toLowerCase(lower) != fromTable) {
			return false;
		}
		return true;
	}
	
	private void collectHeadingText(char c) throws IOException {
		while (true) {
			if (c != '<') {
				result.appendSummary(c); 
			} else {
				if (matchHeadingEnd())
					break;
			}
			c= readChar();
		}
	}
			
	private void collectTitleText(char c) throws IOException {
		while (true) {
			if (c != '<') {
				result.appendTitle(c); 
			} else {
				if (matchTitleEnd())
					break;
			}
			c= readChar();
		}
	}
	
	private void handleMeta(char c) throws IOException {
		StringBuffer key= new StringBuffer(),
				value= new StringBuffer();
		boolean rawName= true;
		String category= null;
		int index;
		
		if (readQuoted(key) && readQuoted(value)) {
			skipToTagEnd();
			boolean interesting= false,
					showText= false;
			if (tagTable != null) {
				index= tagTable.indexOf(key.toString());				
				interesting= index > -1;
				if (interesting) {
					UserEntry item= tagTable.getEntry(index);
					if (item.takesValue()) { 
						if (value.length() > maxValueLength)
							super.result.setUserField(index, 
								value.toString().substring(0, maxValueLength));
						else
							super.result.setUserField(index, value.toString());
					}
					showText= item.keepsText();
					category= tagTable.getValue(index);
					rawName= false;
				}
			}
			 
			
			if (super.options != null 
					&& finishText(value)
					&& (showText || (! interesting))) {
				if (Config.isFieldsAreContent()) {
					StringBuffer meta= new StringBuffer(value.toString());
					pending.addElement(new TextChunk(meta, '\u0001'));
				}
				if (rawName) 
					category= key.toString();
				byte kind= super.options.fieldNumber(category);
				if (kind > 1) 
					pending.addElement(new TextChunk(value, (char) kind));
			}
		}
	}
	
	private void skipComment(char c) throws IOException {
		while (true) {
			if (c == '-') {
				if (matchCommentEnd())
					return;
			}
			c= readChar();
		}
	}
	
	/**
	 * Read a quoted string following a META tag.  
	 */
	private boolean readQuoted(StringBuffer target) throws IOException {
		char c;
		int number= 0;
		
		target.setLength(0);
		while ((c= nextChar()) != '"')
			if (c == '>')
				return false;
		try {
			while (((c= readChar()) != '"')  
					&& (number < super.internalMaxSize)) {
				target.append(c);
				number++;
			}
			if (c == '"') 
				return true;
			skipToTagEnd();
		} catch (IOException e) { 
			// ignore it
		}
		return false;
	}
	
	private void emit(char c) {
		if (c <= ' ') {
			if (lastChar <= ' ')
				return;
			c= ' ';
		}
		if (written < initialSize) {
			result.appendContent(c);
			written++;
		} else {
			overflow.append(c);
		}
		lastChar= c;
	}
	
	/**
	 * Observe the characters read from the source and
	 * note paragraph boundaries. 
	 * @param span A Segment in which to store result data
	 */
	private void scanParagraphs(Segment span, ParsedDocument sink) {
		char c;
		int state= STATE_TEXT;
		consumed= 0;
		
		try {
			while (true) {
				c= readChar();

				switch (state) {
					case STATE_TEXT:
						if (c == '<')
							state= STATE_TAG_OPEN;
						break;
					case STATE_TAG_OPEN:
						state= classifyParaTag(c);
						break;
					case STATE_SKIP_TAG:
						skipToTagEnd();
						state= STATE_TEXT;
						break;
					case STATE_PARA_START:
						state= endParagraph(c, span, sink);
						break;
				}
			}
		} catch (IOException e) {
			endParagraph('>', span, sink);
		}
	}
	
	private int classifyParaTag(char c) { 
		int state= STATE_TEXT;
		if (sameLetter(c, 'p')) {
			state= STATE_PARA_START;
		}
		return state;
	}
	
	private int endParagraph(char c, Segment span, ParsedDocument sink) {
		if (c != '>') {
			return STATE_SKIP_TAG;
		} else {
			if (consumed > 0) {
				span.size= consumed;
				sink.addItem(span);
				span.offset= super.source.position();
				consumed= 0;
			}
			return STATE_TEXT;
		}
	}
	
	/**
	 * Read the next word of the range into the buffer; 
	 * a tag ends the word, an inline end tag does not. 
	 */
	private void scanWord() throws IOException {
		char c;
		int state= 0;
		boolean wordSeen= false;
		
		while (true) {
			if (super.chunk++ >= super.length) {
				finishText(super.buffer);
				return;
			}
			c= readChar();
			switch (state) {
				case 0:
					if (c == '<') {
						state= 2;
					} else if (Character.isSpace(c)) {
						if (wordSeen) {
							wordSeen= false;
							if (finishText(super.buffer)) 
								return;	
						}	
					} else {
						super.buffer.append(c);	
						wordSeen= true;
						if (super.buffer.length() == 62) {
							wordSeen= false;
							if (finishText(super.buffer)) 
								return;
						}
					}
					break;
				case 2:
					if (! matchInlineEndTag(c)) {
						wordSeen= false;
						if (finishText(super.buffer)) 
							return;
					}
					state= 0;
					break;
			}
		}
	}
		
	/**
	 * Inline end tags are replaced with whitespace.
	 * @param c Next character from the source
	 * @return True if the tag is an end tag with 
	 * hopefully only inline members
	 */
	private  boolean matchInlineEndTag(char c) throws IOException {
		if (c == '/') {
			return  matchInlineEndTag(readChar());
		} else if (sameLetter(c, 'b')) {
			return atTagEnd();
		} else if (sameLetter(c, 'e')) {
			return isEmEnd();
		} else if (sameLetter(c, 'f')) {
			return isFontEnd();
		} else if (sameLetter(c, 'i')) {
			return atTagEnd();
		} else if (sameLetter(c, 's')) {
			return isStrongEnd();
		} else if (sameLetter(c, 't')) {
			return isTeletypeEnd();
		} else {
			if (c != '>')
				skipToTagEnd();
			return false;
		}
	}
	
	private boolean atTagEnd() { 
		try {
			if (readChar() == '>')
				return true;
			skipToTagEnd();
		} catch (IOException e) {
			return true;
		}
		return false;
	}

	private boolean isEmEnd() {
		char c;
		try {
			if ((c= readChar()) == '>') {
				return false;
			} else if (sameLetter(c, 'm')) {
				return atTagEnd();
			} else {
				skipToTagEnd();
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	private boolean isFontEnd() {
		char c;

		try {
			for (int k= 0; k < FONT_REST.length; k++) {
				if (! sameLetter((c= readChar()), FONT_REST[k])) {
					if (c == '>' && k == FONT_REST.length - 1)
						return true;
					if (c != '>') {
						skipToTagEnd();
					}
					return false;
				}
			}
			skipToTagEnd();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	private boolean isStrongEnd() {
		char c;
		
		try {
			for (int k= 0; k < STRONG_REST.length; k++) {
				if (! sameLetter(c= readChar(), STRONG_REST[k])) {
					if (c != '>')
						skipToTagEnd();
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	private boolean isTeletypeEnd() {
		char c;
		try {
			if ((c= readChar()) == '>') {
				return false;
			} else if (sameLetter(c, 't')) {
				return atTagEnd();
			} else {
				skipToTagEnd();
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	private int matchTitleStart(char c) throws IOException  {
		if (c == '>') 
			return STATE_TEXT;
		
		if (! sameLetter(c, 'i')) 
			return STATE_SKIP_TAG;
		for (int k= TITLE_END_MARK; k < TITLE_END_TAG.length; k++) {
			if ((c= readChar()) == '>') {
				if (k >= TITLE_BODY_MARK)
					return STATE_TITLE_TEXT;
				return STATE_TEXT;
			}
			if (! sameLetter(c, TITLE_END_TAG[k])) {
				return STATE_SKIP_TAG;
			}
		}
		return STATE_TITLE_TEXT;
	}
	
	private boolean matchTitleEnd() throws IOException {
		char c;
		
		for (int k= 0; k < TITLE_END_TAG.length; k++) {
			if (! sameLetter(c= readChar(), TITLE_END_TAG[k])) {
				if (c != '>')
					skipToTagEnd();
				return false;
			}
		}
		return true;
	}
	
	private boolean matchCommentEnd() throws IOException {
		char c;

		if ((c= readChar()) != '-')
			return false;
		while ((c= readChar()) == '-')
			;
		if (c != '>')
			return false;
		return true;
	}
	
	private int matchHeadingStart(char c) throws IOException {
		if (c == '>') 
			return STATE_TEXT;
		if (Utils.isDigit(c)) {
			if (readChar() == '>') {
				return STATE_HEADING_TEXT;
			}
		}
		return STATE_SKIP_TAG;
	}
		

	
	private boolean matchHeadingEnd() throws IOException {
		char c;
		
		if ((c= readChar()) != '/') {
			if (c != '>')
				skipToTagEnd();
			return false;
		}
		
		if (! sameLetter(c= readChar(), 'h')) {
			if (c != '>')
				skipToTagEnd();
			return false;
		}

		if (! Utils.isDigit(c= readChar())) {
			if (c != '>') 
				skipToTagEnd();
			return false;
		}
		
		if (readChar() != '>') {
			skipToTagEnd();
			return false;
		}

		return true;
	}
	
	private int matchMetaStart(char c) throws IOException {
		if (c == '>') 
			return STATE_TEXT;
		if (! sameLetter(c, 'e')) 
			return STATE_SKIP_TAG;
		for (int k= 0; k < META_REST.length; k++) {
			if ((c= readChar()) == '>') {
				return STATE_TEXT;
			}
			if (! sameLetter(c, META_REST[k])) {
				return STATE_SKIP_TAG;
			}
		}
		return STATE_META_TEXT;
	}
	

			
	private int matchCommentStart(char c) throws IOException {
		if (c == '>') 
			return STATE_TEXT;
		if (c != '-')
			return STATE_SKIP_TAG;
		if ((c= readChar()) == '>') 
			return STATE_TEXT;
		if (c != '-')
			return STATE_SKIP_TAG;
		return STATE_COMMENT_TEXT;
	}
	
	/**
	 * Finishes a piece of visible text, decoding character
	 * entities and changing to lower case.
	 * @param text the StringBuffer being processed
	 * @return true if anything was found
	 */
	private boolean finishText(StringBuffer text) {
		int readAt= 0,
			writeAt= 0,
			length= text.length(),
			limit= length - 3;

		while (readAt < length) {
			if (readAt < limit && text.charAt(readAt) == '&') {
				EntityParser ent= new EntityParser(text,
							readAt + 1);
				if (ent.isValid()) {
					text.setCharAt(writeAt, Character.
							toLowerCase(ent.getValue()));
					readAt+= ent.getLength();
				} else {
					text.setCharAt(writeAt, '&');
				}
			} else {
				text.setCharAt(writeAt, Character.
					toLowerCase(text.charAt(readAt)));
			}
			readAt++;
			writeAt++;
		}
		if (readAt != writeAt) {
			for (int k= length; k < text.length(); k++) {
				text.setCharAt(writeAt++, Character.
					toLowerCase(text.charAt(k)));
			}
			text.setLength(writeAt);
		}	
		if ((new String(text)).trim().length() <= 0)
			return false;
		return true;
	}

}
