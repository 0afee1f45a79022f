package itm.nr.parse;

import itm.nr.util.Utils;

import java.util.Vector;

/**
 * Extract words from within multi-line text. The index is into the StringBuffer.
 */
public class WordSplitter {
	protected int pos; // Index into content.
	/**
	 * split never clears words, so repeated calls on one instance add to the same vector.
	 */
	protected Vector words = new Vector();

	public Vector split(TextChunk content) {
		return split(content.getText());
	}

	public Vector split(StringBuffer content) {
		pos = 0;
		while (content.length() > pos) {
			StringBuffer word = nextWord(content);
			if (word.length() > 0) {
				words.addElement(word);
			}
		}
		return words;
	}

	/**
	 * Reads one word starting at pos, one character ahead of the one being judged. split makes
	 * sure pos is inside content.
	 */
	private StringBuffer nextWord(StringBuffer content) {
		StringBuffer word = new StringBuffer();
		char in = content.charAt(pos);
		pos++;
		while (content.length() > pos) {
			char ch = content.charAt(pos);
			pos++;

			if (Utils.isLetterOrDigit(in)) {
				word.append(in);
				if ((Utils.isLetterOrDigit(ch)) || (ch == '.')
						|| (ch == '-') || (ch == '\'')
						|| (ch == '_') || (ch == '&')) {
					in = ch;
				} else {
					// End of word, or at head of a new one.
					return word;
				}
			} else {
				if (word.length() == 0) {
					// A leading '-' is kept only before a digit, so "-5" keeps its sign.
					if (in == '-') {
						if (Character.isDigit(ch)) {
						    word.append(in);
                        }
                        in = ch;
                    } else {
						// Ignore current
						in = ch;
					}
				} else {
					// End of word, or at head of a new one.
					if (Utils.isPunctuation(in)) {
						if (((in == '-') || (in == '.') || (in == '\'') || (in == '&'))
								&& Utils.isLetterOrDigit(ch)) {
							word.append(in);
							in = ch;
						} else {
							// End of word.
							return word;
						}
					} else {
						in = ch;
					}
				}
			}
		}
		// The last character of content is added only if it is a word character.
		if (Utils.isLetterOrDigit(in)) {
			word.append(in);
		}
		return word;
	}
}
