/*
 * Breaks a text buffer into words: split() walks the buffer calling nextWord(), which scans pairs
 * of adjacent characters from the shared position pos, and keeps each non-empty word.
 */
package itm.nr.parse;

import itm.nr.util.CharTypes;

import java.util.Vector;

/**
 * Splits Textual items in to words delimited by the special characters.
 */
public class WordSplitter {
	
	protected int pos;
	protected Vector words;	
	
	public WordSplitter() {
		
		words = new Vector();
	}
	
	public Vector split(Content content) {
		
		return split(content.getText());
	}
	
	/**
	 * Resets pos but not words, so the returned Vector also holds the words of earlier calls on
	 * this splitter.
	 */
	public Vector split(StringBuffer buffer) {
		
		pos = 0;
		while (buffer.length() > pos) {	
			StringBuffer word = nextWord(buffer);
			if (word.length() > 0)  words.addElement(word);
		}		
		return words;
	}
	
	private StringBuffer nextWord(StringBuffer buffer) {
		
		StringBuffer word = new StringBuffer();
		char c1 = ' ';  
		char c2 = buffer.charAt(pos);
		pos++;
		
		// c1 is the current character, c2 the next one
		while (buffer.length() > pos) {
			c1 = c2;
			c2 = buffer.charAt(pos);
			pos++;
		if (CharTypes.isAlpha(c1)) {
			word.append(c1);
			if (CharTypes.isAlpha(c2)  ||
			    (c2 == '.')         ||
			    (c2 == '-')         ||
			    (c2 == '\'')        ||
			    (c2 == '_')         ||
			    (c2 == '&')) continue;
			return word;
	
		} else if (word.length() == 0) {  
			// A leading '-' is kept only when a digit follows it.
			if  ((c1 == '-') && 
			     Character.isDigit(c2)) word.append(c1);
		} else if (CharTypes.isPunctuation(c1)) {
			if ((c1 != '-') && 
			    (c1 != '.') &&
			    (c1 != '\'') &&
			    (c1 != '&')) return word;
			if (CharTypes.isAlpha(c2)) word.append(c1);
			else return word;
		}
	}
		// The loop ends with the final character still in c2 unexamined; it is kept only if
		// alphabetic.
		if (CharTypes.isAlpha(c2)) word.append(c2);
		return word;
	}	
}
