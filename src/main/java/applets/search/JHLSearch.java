package applets.search;

import java.applet.Applet;
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
* simple search applet
*/
public class JHLSearch extends Applet implements Runnable {
	
// constants	
	static final int NAME = 0;
	static final int QUERY = 1;
	static final int RESULTS = 2;
	static final int SEARCH = 3;
	static final int STOP = 4;
	static final int EMPTY = 5;

	private static final int MAX_LABELS = 6;
	
// instance vars
	
	private Thread doIt;
	private Thread searchIt;
	Font bestFont;
	private URL homeURL;		// document base, dbURL is relative to it
	private URL dbURL;		// search database base
	protected String appletName;
	String labelNames[];
	
	protected SearchWordTableReader wordTableReader;
	protected SearchDocumentReader docReader;
	protected SearchEngine searchEngine;
	
	// applet gui	
	protected Panel search;
	protected Panel buttons;
	protected Panel results;
	protected Button searchButton;
	public List hitList;
	protected TextField queryField;
	private boolean gameOver;
	
/**
* init:
* set up dbase
* get label parameters
* add needed components
**/
public void init() {
	
// get parameters - database host
	String pName = getParameter("name");
	if (pName == null)
		pName = "Search: ";
	String URLName = getParameter("database");
	homeURL = getDocumentBase();
	
	try {
		dbURL = new URL(homeURL, URLName);
	}
	catch (MalformedURLException e) {
		// Leaving gameOver set lets the thread started by start() end at once. No GUI components
		// are built.
		appletName = pName;
		gameOver = true;
		return;
	}
	appletName = pName + " " + dbURL;

// load dbase
	try {
		wordTableReader = new SearchWordTableReader(dbURL);
	}
	catch (IOException e) {
		gameOver = true;
		return;
	}
	// The document reader is sized from the counts in the word table, so the word table has to be
	// read first.
	docReader = new SearchDocumentReader(dbURL, wordTableReader.totalDocs, 
		wordTableReader.docBlockSize);

// get font
	String defaultFont = "Dialog";
	String fonts[] = getToolkit().getFontList();
	// The first font whose name starts with "Helvetic" wins. If none exists, "Dialog" stays.
	for (int i = 0; i<fonts.length  ;i++) {
		if (fonts[i].startsWith("Helvetic")) {
			defaultFont = fonts[i];
			break;
		}
	}
	bestFont = new Font(defaultFont, Font.PLAIN, 14);
	setFont(bestFont);
	
// get the language stuff
	labelNames = new String [MAX_LABELS];
	labelNames[NAME] = pName;

	String str = getParameter("query");
	if (str == null)
		str = "Enter query:";
	labelNames[QUERY] = " " + str;
	
	str = getParameter("results");
	if (str == null)
		str = "Search results:";
	labelNames[RESULTS] = str;
	
	str = getParameter("search");
	if (str == null)
		str = "Search";
	labelNames[SEARCH] = str;
	
	str = getParameter("stop");
	if (str == null)
		str = "Stop";
	labelNames[STOP] = str;
	
	str = getParameter("empty");
	if (str == null)
		str = "No matching documents found";
	labelNames[EMPTY] = str;
	
// the command button has to be wide enough to hold	"Search" and "Stop"
	FontMetrics fm = getFontMetrics(bestFont);
	int l1 = fm.stringWidth(labelNames[SEARCH]);
	int l2 = fm.stringWidth(labelNames[STOP]);
	// Pad the search label with a space on each side until it is at least as wide as the stop
	// label. The button is sized from its first label, so it can then show either one. This must
	// run before the button is built, because the event handlers compare against the padded
	// string.
	while (l2 > l1) {
		labelNames[SEARCH] = " " + labelNames[SEARCH] + " ";
		l1 = fm.stringWidth(labelNames[SEARCH]);
	}
// done with language

	gameOver = false;
	setBackground(Color.lightGray);

// create the GUI components		

// query UI			
 	search = new Panel();
	search.setFont(bestFont);
	search.add(
		new Label(labelNames[QUERY], Label.RIGHT));
	queryField = new TextField(40);
	queryField.setBackground(Color.white);
	search.add(queryField);
	
// search UI		
 	buttons = new Panel();
	searchButton = new Button(labelNames[SEARCH]);
	searchButton.setFont(bestFont);
	searchButton.setBackground(Color.white);
	buttons.add(searchButton);

// results UI			
	results = new Panel();
	results.setFont(bestFont);
	results.setLayout(new BorderLayout());
 	hitList = new List(10, false);
	// The list starts out showing the no-match message.
	hitList.addItem(labelNames[EMPTY]);
	hitList.setBackground(Color.white);
	results.add("North", new Label(labelNames[RESULTS]));
	results.add("South", hitList);

// add the UI to the applet			
	setLayout(new GridBagLayout());
	// addComponent only throws when the layout is not a GridBagLayout, and setLayout above rules
	// that out.
	try {
		// Query field sits in column 0 and the button in column 1 of row 0. The results panel
		// spans both columns in row 1.
		addComponent(this, search, 0, 0, 1, 1, 
			GridBagConstraints.HORIZONTAL, 
			GridBagConstraints.WEST);
		addComponent(this, buttons, 1, 0, 1, 1, 
			GridBagConstraints.NONE,
			GridBagConstraints.EAST);
		addComponent(this, results, 0, 1, 2, 1, 
			GridBagConstraints.HORIZONTAL, 
			GridBagConstraints.CENTER);
	}
	catch (Exception e){
	}
}

/**
* addComponent:
* Add GBL comp to cont.
**/
public static void addComponent(Container cont, Component comp, 
	int x, int y, int w, int h, int fill, int anchor)
	throws AWTException
	{
	// The container must already use a GridBagLayout, or an AWTException is thrown and nothing is
	// added.
	LayoutManager lm = cont.getLayout();
	if (!(lm instanceof GridBagLayout))
	    throw new AWTException("Invalid layout" + lm);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = x;
	gbc.gridy = y;
	gbc.gridwidth = w;
	gbc.gridheight = h;
	gbc.fill = fill;
	gbc.anchor = anchor;
	
	((GridBagLayout) lm).setConstraints(comp, gbc);
	cont.add(comp);
}

/**
* start:
* Start thread if none yet.
**/
public void start() {
	// There is only one idle thread per applet. stop() clears the field, so a later start() makes
	// a new one.
	if (doIt == null) {
		doIt = new Thread(this, appletName);
		doIt.start();
	}
}

/**
* stop:
* Stop both threads ASAP.
**/
public void stop() {
	// The search thread is stopped first, so it cannot keep writing to the list after the applet
	// stops.
	if (searchIt != null) {
		searchIt.stop();
		searchIt = null;
	}
	if (doIt != null) {
		doIt.stop();		
		doIt = null;
	}
}

/**
* run:
* Idle until the game is over.
**/
public void run() {
	// gameOver is only true when init failed. Otherwise this loop runs until stop() kills the
	// thread.
	while (!gameOver)
		Thread.yield();
}
 
/**
* doList:
* user has selected a doc, so get and show doc.
**/
public void doList(List list, int active) {
	// List rows line up with docAddresses, because the engine clears its progress lines before
	// adding the first hit. Rows past the stored addresses, such as the no-match message, are
	// ignored.
	if (searchEngine == null
		|| searchEngine.docAddresses.size() <= active)
		return;
	String urlStr = (String)searchEngine.docAddresses.elementAt(active);
	
	URL url = null;
	try {
		// Document addresses are resolved against the page's base, not the database URL.
		url = new URL(homeURL, urlStr);
	}
	catch(MalformedURLException e) {
		return;
	}
		
// delete entire list, get document.		
	list.delItems(0, list.countItems()-1);
	getAppletContext().showDocument(url);
}

/**
* doSearch:
* Generic start of search, call search engine.
*/
public void doSearch(TextField text, List list, Button button) {
	// A running search is stopped before the shared engine is re-prepared. prepareWindowSearch
	// clears the list and arrays that thread is using.
	if (searchIt != null) {
		searchIt.stop();
		searchIt = null;
	}
	// The engine is created once and reused for every later search.
	if (searchEngine == null)
		searchEngine = new SearchEngine(
			wordTableReader, docReader);
	searchEngine.prepareWindowSearch(
		text.getText(), list, button,
		labelNames[SEARCH], labelNames[EMPTY]);
	searchIt = new Thread(searchEngine,
		"SearchEngine");
	searchIt.start();
}

/**
* stopSearch:
* Stop search and clean up GUI.
**/
public void stopSearch(List list) {
	if (searchIt != null) {
		searchIt.stop();
		searchIt = null;
	}
	// After a stop, the no-match message is only shown when no hit was stored yet. Partial results
	// stay in the list.
	if (searchEngine != null 
		&& searchEngine.docAddresses.isEmpty()) {
		list.delItems(0, list.countItems()-1);
		list.addItem(labelNames[EMPTY]);
	}
}

/**
* handleEvent:
* For window destroy and RETURN key in query.
**/
public boolean handleEvent(Event evt) {	
	if (evt.id == Event.WINDOW_DESTROY) {
		stopSearch(hitList);
		return true;
	}
	else if (evt.id == Event.KEY_PRESS && evt.key == Event.ENTER
		&& searchButton.getLabel().equals(labelNames[SEARCH])) {
		searchButton.setLabel(labelNames[STOP]);
		doSearch(queryField, hitList, searchButton);
		return true;
	}
	return super.handleEvent(evt);
}

/**
* action:
* For search/stop button and list itself.
**/
public boolean action(Event evt, Object arg) {
	// detect event and call approriate method
	if (evt.target instanceof Button) {
		String labelArg = arg.toString();
		// The button's meaning is taken from its current label. If the search and stop parameters
		// are equal, the stop branch is never reached.
		if (labelArg.equals(labelNames[SEARCH])) {
			searchButton.setLabel(labelNames[STOP]);
			doSearch(queryField, hitList, searchButton);	
		}
		else if (labelArg.equals(labelNames[STOP])) {
			searchButton.setLabel(labelNames[SEARCH]);
			stopSearch(hitList);
		}
		else {
			return false;
		}
		return true;
	}
	else if (evt.target instanceof List) {
		doList(hitList, hitList.getSelectedIndex());
		return true;
	}
	return super.action(evt, arg);
}

}	// end of public class
