package applets.search;

import java.awt.Button;
import java.awt.List;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import word.Word;
import word.WordInDoc;

/**
* public class for search engines, in a search DB
*/
public class SearchEngine implements Runnable {

	/**
	 * These are pushed as Integer tokens, which keeps them apart from word tokens, which are
	 * Strings.
	 */
	static final int OR = 0;	// for searchMode
	static final int AND = 1;
	static final int NOT = 2;
	
	SearchWordTableReader wordReader;
	SearchDocumentReader docReader;
	public Vector docAddresses;

	Button searchButton;
	String buttonLabel;
	List hitList;
	String query, emptyList;
	int result[];
	IOException wordTableError;
	
/**
* SearchEngine (constructor):
* Init object.
**/
public SearchEngine(SearchWordTableReader wordReader,
	SearchDocumentReader docReader) {
	
	this.wordReader = wordReader;
	this.docReader = docReader;
	
	docAddresses = new Vector(10, 10);			
	// Sized once per engine, since the document count of the word table does not change.
	result = new int [wordReader.totalDocs];
}

/**
* prepareWindowSearch:
* Set params for search.
*/
public void prepareWindowSearch(String queryString,
	List list, Button button, String label, String emptyStr) {
	
	query = queryString;
	hitList = list;
	searchButton = button;
	buttonLabel = label;
	emptyList = emptyStr;
	
// clear result list and doc array
	hitList.delItems(0, hitList.countItems()-1);
	docAddresses.removeAllElements();
	wordTableError = null;
	for (int i=0; i<wordReader.totalDocs; i++)
		result[i] = 0;
}

/**
* run:
* Main loop/thread for search engine.
* search for condition
**/
public void run() {

	// bail if no query
	if (query == null || query.length() == 0) {
		hitList.addItem(emptyList);	
		searchButton.setLabel(buttonLabel);
		return;
	}

// parse query into serial stack
	Vector parseTokens = new Vector(); 
	// A delimiter's position here gives its meaning: 0 '*' is a wildcard, 1 '+' and 4 '&' mean
	// AND, 2 '-' and 3 '|' mean OR, 5 '!' means NOT. Whitespace only separates words.
	String allDelims = "*+-|&! \t\n\r";	
	int lastIndex = 0;		// index of 1st val
	int i = 0;		// current index
	int index;		// frag type detector
	
	while (i < query.length()) {
		index = allDelims.indexOf(query.charAt(i));
		if (index >= 0) {
			if (i - lastIndex > 0) {		// add last word
				String word = 
					query.substring(lastIndex, i).toLowerCase();
				// A '*' right after a word is merged into it as a prefix wildcard, so "comp*"
				// becomes one token. Setting index to -1 suppresses the separate "*" token. A '*'
				// not following a word stays a lone "*" that matches every document.
				if (index == 0) {
					word += "*";
					index = -1;
				}
				parseTokens.addElement(word);
			}
			switch (index) {
				case 0:
					parseTokens.addElement("*");
					break;
				case 1:
				case 4:
					parseTokens.addElement(new Integer(AND));
					break;
				case 2:
				case 3:
					parseTokens.addElement(new Integer(OR));
					break;
				case 5:
					parseTokens.addElement(new Integer(NOT));
			}
		lastIndex = i + 1;
		}	
		i++;
	}
	
// clean up by getting last token
	if (i - lastIndex > 0)
		parseTokens.addElement(query.substring(lastIndex, i).toLowerCase());

// and finally, handle query
	if (parseTokens.size() > 0)
		doSearch(parseTokens);
	else // or just bail
		hitList.addItem(emptyList);
	
// clean up GUI
	searchButton.setLabel(buttonLabel);
}

/****************************************************************************
* Worker Methods
****************************************************************************/

/**
* doSearch:
* Parse query in parseTokens, handle result list generation.
* This is a very simplistic query parser.  It is simple state
* machine that parses the following summary of a grammar:
*	query ::= term+
*	term ::= [NOT] modifier
*	modifier ::= [AND | OR] word
**/
protected void doSearch(Vector parseTokens) {
	
	Enumeration e = parseTokens.elements();
	Object o;
	// AND and NOT apply only to the next word and are reset after it. A second '!' cancels the
	// first. With no operator, a word is ORed into the zeroed result.
	boolean notToggle = false;
	int searchMode = OR;
		
	while (e.hasMoreElements()) {	// for each parse token
		o = e.nextElement();
		if (o instanceof Integer) {
			switch (((Integer)o).intValue()) {
				case OR:	// has to be word or not
					searchMode = OR;
					break;
				case AND:
					searchMode = AND;
					break;
				case NOT:
					notToggle = !notToggle;
			}
		}
		else {
			if (searchMode == AND) 
				doAndWord((String)o, notToggle);
			else
				doOrWord((String)o, notToggle);
		searchMode = OR;
		notToggle = false;
		}	
	}
	doList();
	if (wordTableError != null)
		hitList.addItem("Error reading word table: " + wordTableError.getMessage());
}

/**
* doList:
* Make the list of matching docs.
**/
protected void doList() {

	int highResult;		// for result sorting by relevance
	int sort[] = new int [wordReader.totalDocs];
	int sortPtr = 0;

// sort matching docs in descending key (score) order
	int i = 0;
	// Insertion sort by descending score. Ties keep document order because of the >= test. Scores
	// doc0=3, doc1=5, doc2=3 give sort [1, 0, 2].
	while (i < wordReader.totalDocs) {
		if (result[i] > 0) {
			highResult = 0;
			while (highResult < sortPtr 
				&& result[sort[highResult]] >= result[i])
				highResult++;
			System.arraycopy(sort, highResult, sort, 
				highResult + 1, sortPtr - highResult);
			sort[highResult] = i;
			sortPtr++;
		}
		i++;
	}

// put them into the list
	if (sortPtr == 0) {
		hitList.addItem(emptyList);	
		return;
	}
	String currentRef;
    boolean clearFirst = true;
	for (i=0; i<sortPtr; i++) {
		try {
			 currentRef = docReader.docTitle(sort[i]);
			docAddresses.addElement(docReader.docURL(sort[i]));
			// Progress lines stay until the first hit is added, then are cleared so list rows
			// match docAddresses. If every lookup fails, they remain and docAddresses stays empty.
			if (clearFirst) {
				hitList.delItems(0, hitList.countItems()-1);
				clearFirst = false;
			}
			hitList.addItem(currentRef + " (" + result[sort[i]] + ")");
		}
		catch (IOException e){
		}
	}
}

/**
* doAndWord:
* Word was preceded by AND, so AND with previous results.
**/
protected void doAndWord(String word, boolean invert) {

	int searchResults[] = 
		new int[wordReader.totalDocs];
	doWord(word, searchResults);	
	if (invert)
		doInverse(searchResults);

// logical AND (keep only docs in both, add counts)	
	for (int i=0; i<wordReader.totalDocs; i++) {
		// Only documents nonzero in both survive, with their counts summed. A previous score of 2
		// and a word score of 3 give 5.
		if (result[i] != 0 && searchResults[i] != 0)
			result[i] += searchResults[i];
		else
			result[i] = 0;
	}
}

/**
* doOrWord:
* Word was preceded by OR, so OR with previous results.
**/
protected void doOrWord(String word, boolean invert) {

	int searchResults[] = 
		new int[wordReader.totalDocs];
	doWord(word, searchResults);	
	if (invert)
		doInverse(searchResults);		

// logical OR (add)	
	for (int i=0; i<wordReader.totalDocs; i++) {
		// Scores add, so a document matching several OR words ranks higher.
		if (result[i] != 0 || searchResults[i] != 0)
			result[i] += searchResults[i];
	}
}

/**
* doInverse:
* Flip the search result.
**/
protected void doInverse(int searchResults[]) {
	for (int i=0; i<wordReader.totalDocs; i++) {
		// Documents containing the word drop to 0. The others score their wordsInDoc value.
		if (searchResults[i] != 0)
			searchResults[i] = 0;
		else
			searchResults[i] = wordReader.wordsInDoc[i];
	}
}

/**
* doWord:
* Find word (or wild card prefix), fill searchResults.
**/
protected void doWord(String word, int searchResults[]) {


	// show searching notice
	hitList.addItem("Searching for " + word + "...");

	// clear search results array	
	for (int i=0; i<wordReader.totalDocs; i++) {
		searchResults[i] = 0;
	}
	
	// get out if all words wild card	
	if (word.endsWith("*")) {
		// A lone "*" matches every document, scored by its wordsInDoc value.
		if (word.length() == 1) {
			System.arraycopy(wordReader.wordsInDoc, 0, searchResults, 
				0, wordReader.totalDocs);
			return;
		}
		else {
			try {	

				// handle wild card 
				String baseWord = word.substring(0, word.length()-1);
				int offset = wordReader.wordSearch(baseWord);
				Word w = wordReader.getWord(offset);
	
				// see if match	
				int compare = baseWord.compareTo(w.word());
				// The search offset may land on a neighbour instead of a prefix match, so one step
				// toward the prefix is tried.
				if (compare == 0 || w.word().startsWith(baseWord)) {;}
				else if (compare < 0 && offset > 0)
					w = wordReader.getWord(--offset);
				else if (compare > 0 && offset < wordReader.totalWords-1)
					w = wordReader.getWord(++offset);
	
				// step back to the first word with this prefix
				while (offset > 0 
					&& wordReader.getWord(offset-1).word().startsWith(baseWord)) {
					w = wordReader.getWord(--offset);
				} 
				
				// save current word, get next, until done
				while (w.word().startsWith(baseWord)) {
					// Each expanded word is listed as progress before its documents are added.
					hitList.addItem(w.word());
					addWord(w, searchResults);
					offset++;
					// Stop at the end of the word table.
					if (offset >= wordReader.totalWords)
						break;
					w = wordReader.getWord(offset);
				}
			}
			catch (IOException e) {
				wordTableError = e;
			}
		}
	}
	else {
		try {		
			int offset = wordReader.wordSearch(word);
			Word w = wordReader.getWord(offset);
			// Only an exact match counts. Otherwise all scores stay 0.
			if (w.word().equals(word)) 
				addWord(w, searchResults);
		}
		catch (IOException e) {
			wordTableError = e;
		}
	}	
}

/**
* addWord:
* Increment search results for each doc containing the word.
**/
protected void addWord(Word w, int searchResults[]) {

	Enumeration e = w.docArray().elements();
	WordInDoc wd;
	while (e.hasMoreElements()) {
		wd =  (WordInDoc) e.nextElement();
		// A document's score is the sum of the word's occurrence counts in it.
		searchResults[wd.docIndex] += wd.wordCount;	// increment word freq in doc
	}
}
}	// end of public class
