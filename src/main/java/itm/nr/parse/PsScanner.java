/*
 * Pulls lower-cased characters from the inherited source and turns them into words, taking text
 * only from inside parentheses. Lines that start with '/' or '%' are discarded, together with any
 * braced blocks in them. readWord drives the work: it calls readParenthesized while inParen is
 * set, and skipComment or skipPercent for those lines, both of which use skipBraces. All of these
 * share current, before, previous, position, eof, atLineStart and token. readInto is separate and
 * drains the source into one Segment.
 */
package itm.nr.parse;

import itm.nr.util.Utils;
import itm.nr.util.Segment;
import itm.nr.util.FieldMap;
import itm.nr.util.ResultDocument;

import java.io.EOFException;
import java.io.IOException;

/**
 * The Ps parser.
 */

public class PsScanner extends AbstractDocument {
	private int count;
	private boolean started = false;
	private boolean inParen = false;
	private boolean ready;
	/**
	 * The current character.
	 */
	public char current;
	/**
	 * The character before the latest one.
	 */
	public char before;
	/**
	 * The latest character read.
	 */
	public char previous;
	public char spare;
	/**
	 * The depth of nested braces within a comment.
	 */
	public int braceDepth;
	public long mark;
	/**
	 * Counts characters read by this scanner. Reaching the inherited length minus one is treated
	 * as the end of input.
	 */
	public long position;
	public boolean eof = false;
	public boolean atLineStart = true;
	public StringBuffer scratch;
	public StringBuffer token;

	public PsScanner() {
	}

	public PsScanner(FieldMap options) {
	}

	/**
	 * Read the input to its end and hand it to the sink as one chunk.
	 */
	public void readInto(int recordDefinition, ParsedDocument doc) throws IOException {
		Segment chunk;

		int record;
		int begin;
		int end;
		int read;
		{
			record = 0;
			begin = 0;
			end = 0;
			read = 0;
			chunk = new Segment();
			chunk.offset = 0;
		}
		try {
			// Each read bumps read, and chunk.size follows source.position() minus begin, which is
			// 0 here. After the EOFException the chunk goes to doc and its size becomes the read
			// count, so 500 characters give 500. Any other IOException propagates.
			while (true) {
				char c;
				try {
					c = source.read();
					read++;
				} catch (EOFException ex) {
					doc.addItem(chunk);
					break;
				}
				chunk.size = source.position() - begin;
			}
		} catch (IOException ex) {
			throw ex;
		}
		chunk.size = read;
	}

	public StringBuffer readWord() {
		int parens = 0;
		while (!eof) {
			// An empty token with inParen cleared means the parenthesized text held no word, so
			// reading resumes below.
			if (inParen) {
				token = readParenthesized();
				if (inParen || (token.length() > 0)) {
					return token;
				}
			}
			try {
				char ch = Character.toLowerCase(source.read());
				current = ch;
				before = previous;
				previous = ch;
				position += 1;
			} catch (IOException ex) {
				eof = true;
				token = new StringBuffer();
				break;
			}
			if (current == '\t' && atLineStart) {
				// Tabs are skipped.
				continue;
			}
			// After skipComment, the character left in current still passes through the checks
			// below, whereas skipPercent continues the loop at once.
			if (current == '/' && atLineStart) {
				atLineStart = false;
				skipComment();
				braceDepth = 0;
			}
			if (current == '%' && atLineStart) {
				atLineStart = false;
				skipPercent();
				continue;
			}
			// Clearing before and previous means the word-start tests inside see no leftover
			// characters. The next pass enters readParenthesized.
			if (current == '(' && !inParen && atLineStart) {
				previous = ' ';
				before = previous;
				inParen = true;
				parens++;
			}
		}
		return token;
	}

	private StringBuffer readParenthesized() {
		// State 10 keeps looping. The loop ends only by return or, after a failed read, by break,
		// so the trailer check at the end runs only after a failed read.
		int state = 10;
		int length = 0;
		int roffCount = 0;
		char ch = ' ';
		token = new StringBuffer();
		while (state == 10) {
			try {
				ch = Character.toLowerCase(source.read());
				position += 1;
				length++;

				if (ch == '\t') {
					// Ignore it.
					continue;
				}
				// roffCount tracks an escape. For \32x, the backslash, 3, 2 and x each become
				// blanks as the count goes from 1 to 4, and the next non-blank character resets it
				// to 0. While it is non-zero, word ends do not return.
				if (ch == '\\') {
					ch = ' ';
					roffCount++;
				}
				// An escape of the form \32 plus one more character is blanked out.
				if ((ch == '3') && (roffCount == 1)) {
					ch = ' ';
					roffCount++;
				}
				if ((ch == '2') && (roffCount == 2)) {
					ch = ' ';
					roffCount++;
				}
				if ((ch != '\\') & (ch != ' ') & (roffCount == 3)) {
					ch = ' ';
					roffCount++;
				}
				if ((ch != ' ') && (roffCount == 4)) {
					roffCount = 0;
				}

				// For length to be 3 here, the first two characters after '(' were n and c and the
				// third is a blank. before and previous still hold n and c, because they shift
				// only at the end of each pass.
				if ((before == 'n') & (previous == 'c') & (ch == ' ') && (length == 3)) {
					// A leading word "nc" is dropped.
					inParen = false;
					state = 0;
					return new StringBuffer();
				}
				if ((length == 12) && token.toString().equals("laserwriter")) {
					inParen = false;
					state = 0;
					return new StringBuffer();
				}
				// After this shift, the character to append is before, and previous, the newest
				// character, serves as one character of lookahead.
				before = previous;
				previous = ch;
			} catch (IOException ex) {
				inParen = false;
				break;
			}

			// On ')', the pending character is appended, but it becomes a blank first if it is . ,
			// - : or ;.
			if ((ch == ')') && (state == 10)) {
				inParen = false;
				if ((before == '.') || (before == ',') || (before == '-')
						|| (before == ':') || (before == ';')) {
					before = ' ';
				}
				token.append(before);
				return token;
			}
			// A word starts only if the pending character is not a blank or one of the listed
			// marks. If the lookahead is a separator, it forms a one-character word, returned at
			// once unless an escape is pending.
			if (token.length() == 0) {
				// Beginning of a word.
				if ((before != '\'') && (before != '*') && (before != '"')
						&& (before != '.') && (before != ',') && (before != ':')
						&& (before != ';') && (before != '(')
						&& (before != ')') && (before != '/')
						&& (before != '+') && (before != '-')
						&& (before != '_') && (before != '%')
						&& (before != '=') && (before != '{')
						&& (before != '}') && (before != '[')
						&& (before != ']') && (before != ' ')) {
					if ((previous == '\'') || (previous == '*')
							|| (previous == '"') || (previous == ',')
							|| (previous == ':') || (previous == ';')
							|| (before == '/') || (previous == '+') || (previous == '=')
							|| (previous == '%') || (previous == '[')
							|| (previous == ']') || (previous == ' ')) {
						previous = ' ';
						token.append(before);
						if (roffCount == 0) {
							return token;
						}
					} else {
						token.append(before);
					}
				}
				continue;
			}
			// Continuing a word.
			if ((token.length() >= 1)) {
				// These lookahead characters, and a brace in before, count as blanks, so the tests
				// below close the word.
				if ((previous == '*') || (previous == '"')
						|| (previous == '\n') || (previous == ',')
						|| (previous == ':') || (previous == ';')
						|| (previous == '+') || (previous == '=')
						|| (before == '{') || (before == '}')
						|| (previous == '%') || (previous == '[')
						|| (previous == ']') || (previous == '?')
						|| (previous == '!') || (previous == '#')
						|| (previous == '^') || (previous == '|')) {
					previous = ' ';
				}
				// End of word
				if ((before == ' ') && (roffCount == 0)) {
					return token;
				}
				// Some all-digit words have escaped characters.
				if (Utils.isLetterOrDigit(previous)
						&& ((before == '\'') || (before == '-')
						|| (before == '_') || (before == '.'))) {
					token.append(before);
				} else if (Utils.isLetterOrDigit(before)) {
					if ((previous == '-') || (previous == '_')
							|| (previous == '.')) {
						token.append(before);
					} else {
						if (previous == ' ') {
							token.append(before);
							if (roffCount == 0) {
								return token;
							}
						} else if (Utils.isLetterOrDigit(previous)) {
							token.append(before);
						} else {
							token.append(before);
						}
					}
				} else {
					// Alphabetic.
					if (((before == '-') && (previous == '-'))
							|| ((before == '_') && (previous == '_'))
							|| ((before == '.') && (previous == '.'))) {
						// Doubled separators are dropped.
					} else if (((previous == '-') || (previous == '_')
							|| (previous == '.')) && Utils.isLetterOrDigit(previous)) {
						token.append(before);
					} else if (Utils.isPunctuation(before)) {
						if (Utils.isLetterOrDigit(previous)) {
						    token.append(before);
						} else if (roffCount == 0) {
							return token;
						}
					}
				}
			}
		}
		// Only after a failed read near the inherited length is the sentinel %%trailer returned.
		if (position >= super.length - 1) {
			inParen = false;
			token = new StringBuffer("%%" + "trailer");
		}
		return token;
	}

	// Skip the rest of a line started by '/', including any braced blocks.
	private void skipComment() {
		int length = 0;
		token = new StringBuffer();
		// Consumes characters until a newline, form feed or carriage return, or more than 2047
		// characters, sets atLineStart. A '{' hands off to skipBraces. Reaching the length limit
		// only sets the flags, so the current character is still tested.
		while (!atLineStart) {
			try {
				char ch = Character.toLowerCase(source.read());
				current = ch;
				position += 1;
				length++;
				if (position >= super.length - 1) {
					token = new StringBuffer();
					eof = true;
					atLineStart = true;
				}
				if (current == '\t') {
					continue;
				}
			} catch (IOException ex) {
				atLineStart = true;
				eof = true;
				token = new StringBuffer();
				return;
			}
			if ((current == '\n') || (current == '\f') || (current == '\r') || (length > 2047)) {
				atLineStart = true;
			}
			if (current == '{') {
				braceDepth = 1;
				skipBraces();
			}
		}
	}

	private void skipBraces() {
		char ch;
		// Depth starts at 1 from the caller, so '{a{b}c}' ends right after its last brace. The end
		// of input sets eof and atLineStart and returns.
		while (braceDepth > 0) {
			try {
				ch = Character.toLowerCase(source.read());
				current = ch;
				position += 1;
				if (position >= super.length - 1) {
					token = new StringBuffer();
					eof = true;
					atLineStart = true;
					return;
				}
				if (current == '\t') {
					// Skip.
					continue;
				}
			} catch (IOException ex) {
				braceDepth = 0;
				atLineStart = true;
				eof = true;
				token = new StringBuffer();
				return;
			}
			if (current == '{') {
				braceDepth++;
			}
			if (current == '}') {
				braceDepth--;
			}
		}
	}

	// Skip the rest of a line started by '%', including any braced blocks.
	private void skipPercent() {
		int length = 0;
		// Works like skipComment, but it leaves token alone on entry and returns at once when it
		// reaches the inherited length.
		while (!atLineStart) {
			try {
				char ch = Character.toLowerCase(source.read());
				current = ch;
				position += 1;
				length++;
				if (position >= super.length - 1) {
					token = new StringBuffer();
					eof = true;
					atLineStart = true;
					return;
				}
				if (current == '\t') {
					continue;
				}
			} catch (IOException ex) {
				atLineStart = true;
				eof = true;
				token = new StringBuffer();
				return;
			}
			if ((current == '\n') || (current == '\f') || (current == '\r') || (length > 2047)) {
				atLineStart = true;
			}
			if (current == '{') {
				braceDepth = 1;
				skipBraces();
			}
		}
	}

	/**
	 * Builds a new ResultDocument with the no-argument constructor. No scanner state is passed to
	 * it.
	 */
	public ResultDocument finish() {
		return new ResultDocument();
	}
}
