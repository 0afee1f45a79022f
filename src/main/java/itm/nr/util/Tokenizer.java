package itm.nr.util;

import java.util.Vector;

/**
 * Tokenizes an escaped line of text.  If you would allow a word to contain
 * whitespace, it must be enclosed in quotes.  Words within quotes will
 * always be taken as a unit.
 */
public class Tokenizer {

/**
 * Tokenize a string into a vector of string literals.
 * @param input sequence of words to be returned as tokens with quoted
 * words allowed to contain whitespace as if it were any other character.
 * @return vector of tokens
 */
	public static synchronized Vector tokenize(final String input) {
		final Vector tokens = new Vector();

		// pos is a static cursor reset on each call, so calls from several threads take turns.
		pos = 0;
		try {
			// The loop ends only when charAt runs past the end and throws; that is the normal
			// exit, and empty input gives an empty vector.
			while (true) {
				skipWhitespace(input);
				String word;
				if (input.charAt(pos) == '"') {
					pos++;
					// An unterminated quote takes the rest of the input. E.g. say "hi there" gives
					// [say, hi there].
					word = readQuoted(input);
				} else
					word = readWord(input);
				// Steps over the closing quote or the whitespace that ended the word.
				pos++;
				tokens.addElement(word);
			}
		} catch (IndexOutOfBoundsException x) {
		}

		return tokens;
	}

	private static void skipWhitespace(final String input) {
		// Character.isSpace counts only space, tab, NL, FF and CR.
		while (Character.isSpace(input.charAt(pos)))
			pos++;
	}

	private static String readQuoted(final String input) {
		final int start = pos;
		try {
			while (input.charAt(pos) != '"')
				pos++;
		} catch (IndexOutOfBoundsException x) {
		}
		return input.substring(start, pos);
	}

	private static String readWord(final String input) {
		final int start = pos;
		try {
			while (!Character.isSpace(input.charAt(pos)))
				pos++;
		} catch (IndexOutOfBoundsException x) {
		}
		return input.substring(start, pos);
	}

	static int pos;

}
