package itm.nr.parse;

import itm.nr.catalog.Catalog;
import itm.nr.util.CharUtil;
import itm.nr.util.ParseLimits;
import itm.nr.util.ParseSettings;
import itm.nr.util.ParsedText;
import itm.nr.util.Span;
import itm.nr.util.TagEntry;

import java.io.EOFException;
import java.io.IOException;

/**
 * HTML parser class.
 */
public class HtmlParser extends ParserBase {
	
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
	private static TagTable tagTable= null;
	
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
	public HtmlParser(ParseSettings settings) {
		super(settings);
			if (firstUse) {
				try {
					firstUse= false;
					tagTable= new TagTable(Catalog.openResource(
						Catalog.tagTableName()), "HTML");
				} catch (IOException e) { }
			}
		
		overflow= new StringBuffer();
	}
	
	public void parseSpecial(int mode, Sink sink) throws IOException {
		Span span= new Span();
		span.start= 0;
		
		switch (mode) {
			case 1:
				scanParagraphs(span, sink);
				break;
			case 2:
			case 3: 
				span.length= super.source.getLength();
				sink.add(span);
				break;
		}
	}
	
	/**
	 * Extract the text for processing by other collaborators.
	 * @return The visible HTML text
	 */
	public ParsedText parse() throws IOException {
		String prefix;
		int length;
		int k;
		StringBuffer text;
		
		parsed.clear();
		overflow.setLength(0);
		items.removeAllElements();
		
		limit= super.source.getLength();
		if ((k= ParseLimits.maxDocumentLength()) < limit)
			limit= k;

		maxValueLength= ParseLimits.maxAttributeLength();

		consumed= 0;
		written= 0;
		lastChar= 0;

		
		try {
			scan();
		} catch (Throwable e) {
			prefix= parsed.getCurrent().toString() 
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
				items.addElement(
					new TextItem(text, '\u0001'));
			}
			super.visibleLength= 
				consumed;
			throw e;
		}
		
		prefix= parsed.getCurrent().toString() 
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
			items.addElement(
				new TextItem(text, '\u0001'));
		}
		super.visibleLength= consumed;
		return parsed;
	}
	
	/**
	 * Get the META rendering of the last item.
	 * @return A StringBuffer containing the META text
	 */
	public StringBuffer getMetaText() {
		try {
			try {
				super.metaText.setLength(0);
				scanMetaHeader();
			} catch (IOException e) { }
		} catch (Throwable e) { }
		return super.metaText;
	}
	
	/**
	 * Set range on the response.
	 * @param start Start offset.
	 * @param length Length of the range.
	 */
	public void setRange(int start, int length) 
			throws IOException {
		if ((start + length) < super.visibleLength) 
			super.setRange(start, 0);
		else if (start < super.visibleLength) {
			int headLength= length - (super.visibleLength - start);
			super.setRange(super.visibleLength, headLength);
		} else 
			super.setRange(start, length);		
	}
	
	/**
	 * Scan the HTML producing the visible text.
	 */
	private void scan() throws IOException {
		char c;
		int state= 0;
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
		char c= super.source.readChar();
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
		int state= 0;

		if (sameLetter(c, 't')) {
			state= STATE_TITLE_START;
		} else if (sameLetter(c, 'h')) {
			state= STATE_HEADING_START;
		} else if (sameLetter(c, 'm'))  {
			state= STATE_META_START;
		} else if (c == '!') {
			state= STATE_COMMENT_START;
		} else if (c == '/' || c == '?' || CharUtil.isLetter(c)) {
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
				parsed.appendHeading(c); 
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
				parsed.appendTitle(c); 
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
					TagEntry item= tagTable.getEntry(index);
					if (item.takesValue()) { 
						if (value.length() > maxValueLength)
							super.parsed.setMetaValue(index, 
								value.toString().substring(0, maxValueLength));
						else
							super.parsed.setMetaValue(index, value.toString());
					}
					showText= item.keepsText();
					category= tagTable.getCategory(index);
					rawName= false;
				}
			}
			 
			
			if (super.classifier != null 
					&& finishText(value)
					&& (showText || (! interesting))) {
				if (ParseLimits.keepRawText()) {
					StringBuffer meta= new StringBuffer(value.toString());
					items.addElement(new TextItem(meta, '\u0001'));
				}
				if (rawName) 
					category= key.toString();
				byte kind= super.classifier.classify(category);
				if (kind > 1) 
					items.addElement(new TextItem(value, (char) kind));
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
			;
		try {
			while (((c= readChar()) != '"')  
					&& (number < super.maxQuotedLength)) {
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
		if (written < maxTextLength) {
			parsed.appendText(c);
			written++;
		} else {
			overflow.append(c);
		}
		lastChar= c;
	}
	
	/**
	 * Observe the characters read from the source and
	 * note paragraph boundaries. 
	 * @param span A Span in which to store result data
	 */
	private void scanParagraphs(Span span, Sink sink) {
		char c;
		int state= 0;
		consumed= 0;
		
		try {
			while (true) {
				c= readChar();

				switch (state) {
					case 0:
						if (c == '<')
							state= 1;
						break;
					case 1:
						state= classifyParaTag(c);
						break;
					case 2:
						skipToTagEnd();
						state= 0;
						break;
					case 9:
						state= endParagraph(c, span, sink);
						break;
				}
			}
		} catch (IOException e) {
			endParagraph('>', span, sink);
		}
	}
	
	private int classifyParaTag(char c) { 
		int state= 0;
		if (sameLetter(c, 'p')) {
			state= 9;
		}
		return state;
	}
	
	private int endParagraph(char c, Span span, Sink sink) {
		if (c != '>') {
			return 2;
		} else {
			if (consumed > 0) {
				span.length= consumed;
				sink.add(span);
				span.start= super.source.getPosition();
				consumed= 0;
			}
			return 0;
		}
	}
	
	/**
	 * Scan the response and collect its leading words 
	 * into the META text. 
	 */
	private void scanMetaHeader() throws IOException {
		char c;
		int state= 0;
		boolean wordSeen= false;
		
		while (true) {
			c= readChar();
			switch (state) {
				case 0:
					if (c == '<') {
						state= 2;
					} else if (Character.isSpace(c)) {
						if (wordSeen) {
							wordSeen= false;
							if (finishText(super.metaText)) 
								return;	
						}	
					} else {
						super.metaText.append(c);	
						wordSeen= true;
						if (super.metaText.length() == 62) {
							wordSeen= false;
							if (finishText(super.metaText)) 
								return;
						}
					}
					break;
				case 2:
					if (! matchInlineEndTag(c)) {
						wordSeen= false;
						if (finishText(super.metaText)) 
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
		if (CharUtil.isDigit(c)) {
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

		if (! CharUtil.isDigit(c= readChar())) {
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
		if (readChar() == '>') 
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
				EntityReader ent= new EntityReader(text,
							readAt + 1);
				if (ent.matches()) {
					text.setCharAt(writeAt, Character.
							toLowerCase(ent.getChar()));
					readAt+= ent.getLength();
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
