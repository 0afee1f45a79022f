/*
 * Applet that builds a search form and shows the matches a JHLCDSearchEngine finds. init reads
 * each label text from an applet parameter, lays out a query field, a search button, four part
 * checkboxes and a result list, then creates the engine and waits for it to report its status.
 * doSearch turns the checked boxes into a bit flag, asks the engine for hits and fills the list.
 * Activating a list entry in action calls doList, which asks the engine for that entry's URL and
 * has the browser show it. The components, labelNames and engine are shared by these methods.
 */
package jhl.applets.search;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * This is the part of the search engine which creates the user interface.
 * 
 * @see Applet
 */

public final class JHLCDSearch extends Applet {

	/**
	 * Indices into labelNames; MAX_LABELS is its length, so it must stay one past the last label
	 * index.
	 */
	final static int QUERY = 0, RESULTS = 1, SEARCH = 2,
						EMPTY = 3, SELECT = 4, TITLE = 5,
						HEADINGS = 6, LISTS = 7,
						BODY = 8, MAX_LABELS = 9;
	
	Font bestFont;
	
	String[] labelNames;
	
	JHLCDSearchEngine engine;
	
	TextField queryField;

	Button searchButton;
	Checkbox title, headings, lists, body, all;
	
	List hitList;
	
	public Insets insets() {
		return new Insets( 4, 4, 4, 4 );
	}
	
	/**
	 * Calls paint without clearing first, since paint fills the whole area itself.
	 */
	public void update( Graphics g ) {
        paint(g);
	}
	
	public void paint( Graphics g ) {
		Dimension sz = size();
		// fill with background color first
		g.setColor( getBackground() );
		g.fillRect( 0, 0, sz.width, sz.height );
		// draw shadow
		g.setColor( Color.lightGray);
		// For a 100x50 applet, light gray lines go at x=98 and y=48, then white at x=99 and y=49,
		// giving a two-tone shadow on the right and bottom.
		int x = sz.width-2, y = sz.height-2;
		g.drawLine( x, 0, x, y );
		g.drawLine( 0, y, x, y );
		g.setColor( Color.white);
		x++;
		y++;
		g.drawLine( x, 0, x, y );
		g.drawLine( 0, y, x, y );
		// draw border
		g.setColor( Color.black );
		// Continuing the 100x50 trace, x drops to 98 then 97 and y to 48 then 47, giving a
		// two-pixel black border along the top and left.
		x--;
		g.drawLine( 0, 0, x, 0 );
		x--;
		g.drawLine( 1, 1, x, 1 );
		y--;
		g.drawLine( 0, 0, 0, y );
		y--;
		g.drawLine( 1, 1, 1, y );
	}
	
	public void init() {
		
		String fontName = "Dialog";
		// The first font whose name starts with "Helvetic" wins; otherwise Dialog is used.
		String[] fontList = getToolkit().getFontList();
		for( int i=0; i<fontList.length; i++ ) {
			if( fontList[ i ].startsWith( "Helvetic" ) ) {
				fontName = fontList[ i ];
				break;
			}
		}
		bestFont = new Font( fontName, Font.PLAIN, 14 );
		setFont( bestFont );
		/* set label names, ready for creation */
		labelNames = new String[ MAX_LABELS ];
		String nameString;
		// Each label takes the applet parameter of the same name, or this default text when the
		// page does not set it.
		nameString = getParameter("query");
		if( nameString == null )
			nameString = "Enter query:";
		labelNames[ QUERY ] = nameString;
		nameString = getParameter("results");
		if( nameString == null )
			nameString = "Results (double click to read):";
		labelNames[ RESULTS ] = nameString;
		nameString = getParameter("search");
		if( nameString == null )
			nameString = "Search";
		labelNames[ SEARCH ] = nameString;
		nameString = getParameter("empty");
		if( nameString == null )
			nameString = "No matching documents found";
		labelNames[ EMPTY ] = nameString;
		nameString = getParameter("select");
		if( nameString == null )
			nameString = "Search by:";
		labelNames[ SELECT ] = nameString;
		nameString = getParameter("title");
		if( nameString == null )
			nameString = "titles";
		labelNames[ TITLE ] = nameString;
		nameString = getParameter("headings");
		if( nameString == null )
			nameString = "headings";
		labelNames[ HEADINGS ] = nameString;
		nameString = getParameter("lists");
		if( nameString == null )
			nameString = "lists";
		labelNames[ LISTS ] = nameString;
		nameString = getParameter("body");
		if( nameString == null )
			nameString = "body";
		labelNames[ BODY ] = nameString;
		
		/* create components */
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout( gbl );
		setFont( bestFont );
		setBackground(Color.lightGray);
		
		Label label;
		
		// top component is the user input line with search button
		label = new Label(labelNames[ QUERY ]);
		gbc.insets = new Insets(5,5,5,5);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(label, gbc);
		add(label);
		
		queryField = new TextField(40);
		queryField.setBackground(Color.white);
		// REMAINDER is 0, so this is -1 (RELATIVE): the field fills the row up to its last cell,
		// which the button then takes.
		gbc.gridwidth = GridBagConstraints.REMAINDER-1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbl.setConstraints(queryField, gbc);
		add(queryField);
		
		searchButton = new Button(labelNames[ SEARCH ]);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(searchButton, gbc);
		add(searchButton);
		
		// second component is to choose which parts of the document
		// we want to do the search on
		label = new Label(labelNames[ SELECT ]);
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(label, gbc);
		add(label);
		
		// create new panel with sub-layout...
		Panel panel = new Panel();
		GridBagLayout rgbl = new GridBagLayout(); 
		panel.setLayout( rgbl );
		
		// All four boxes start checked, so the first search covers every part; the shared gbc has
		// gridwidth REMAINDER set before body so body ends the row.
		title = new Checkbox( labelNames[ TITLE ], null, true );
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		rgbl.setConstraints( title, gbc );
		panel.add( title );
		headings = new Checkbox( labelNames[ HEADINGS ], null, true );
		rgbl.setConstraints( headings, gbc );
		panel.add( headings );
		lists = new Checkbox( labelNames[ LISTS ], null, true );
		rgbl.setConstraints( lists, gbc );
		panel.add( lists );
		body = new Checkbox( labelNames[ BODY ], null, true );
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		rgbl.setConstraints( body, gbc );
		panel.add( body );
		
		// gbc is reused, so the REMAINDER width set for body also makes the panel end its row, and
		// later components inherit it too.
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints( panel, gbc );
		add( panel );
		// back to normal layout...
		
		// hit list box wrapping both components
		label = new Label(labelNames[ RESULTS ]);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.weightx = 1;
		gbl.setConstraints(label, gbc);
		add(label);
		
		hitList = new List(10, false);
		hitList.setBackground(Color.white);
		hitList.setFont(bestFont);
		gbc.weighty = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(3,5,5,5);
		gbl.setConstraints(hitList, gbc);
		add(hitList);
		
		validate();

		// Until a search runs, the list shows only the empty-result text and stays disabled; the
		// button stays off until the engine is ready.
		hitList.delItems(0, hitList.countItems() - 1);
		hitList.addItem(labelNames[ EMPTY ]);
		hitList.disable();
		searchButton.disable();
		// get search engine set up
		if( engine == null || engine.getStatus() < 0 ) {
			engine = new JHLCDSearchEngine( this );
			try {
				while( engine.getStatus() == 0 ) {
					Thread.sleep(500);
				}
			}
			catch( InterruptedException sleep_ignore ) {}
		}
		// Only a positive status enables searching; doSearch checks the same condition.
		if( engine.getStatus() > 0 ) {
			searchButton.enable();
		}
	}
	
	public void doList(List list, int index) {
		
		URL uselessUrl = null;
		URL documentUrl = null;
		
		try {
			// On a malformed URL the message is printed and nothing opens, and the list stays
			// enabled.
			documentUrl = engine.getResultUrl(index);
		} catch( MalformedURLException e ) {
			System.out.println(e.getMessage());
			return;
		}
		getAppletContext().showStatus(documentUrl.toString());

		// The list stays disabled after a document opens until the next doSearch enables it.
		hitList.disable();
		
		// The "target" parameter names the frame or window to use; without it showDocument uses
		// the applet's own page.
		String targetName = getParameter("target");
		
		// display the document in the browser
		if( targetName == null ) {
			getAppletContext().showDocument(documentUrl);
			return;
		}
		getAppletContext().showDocument(documentUrl, targetName);
		
	}
	
	public void doSearch(TextField tf, List list, Button button) {
		if( engine == null || engine.getStatus() < 1 ) {
			return;
		}
		// The button is off while the engine runs and turned back on at the end, even when nothing
		// matched.
		button.disable();
		list.enable();
		// use the engine to search the database..
		// flag bits: 1 titles, 2 headings, 4 lists, 8 body
		int flag = 0x0000;
		if( title.getState() ) {
			flag |= 1;
		}
		if( headings.getState() ) {
			flag |= 2;
		}
		if( lists.getState() ) {
			flag |= 4;
		}
		if( body.getState() ) {
			flag |= 8;
		}
		String[] hits = null;
		if( flag != 0x0000 ) {
			hits = engine.search(tf.getText(), flag);
		}
		list.delItems(0, list.countItems() - 1);
		if(hits != null) {
			for( int i=0,max=hits.length; i<max; i++ )
				list.addItem(hits[i]);
		} else {
			list.addItem(labelNames[ EMPTY ]);
			list.disable();
		}
		button.enable();
	}
	
	/* used to check for enter key when */
	/* we are in the text field */
	
	public boolean handleEvent( Event evt ) {
		// Enter runs the same search as the button; returning true stops further handling of the
		// key.
		if(evt.id == Event.KEY_PRESS && evt.key == Event.ENTER) {
			doSearch(queryField, hitList, searchButton);
			return true;
		}
		return super.handleEvent(evt);
	}
	
	public boolean action( Event evt, Object what ) {
		if( evt.target instanceof Button) {
			String action = what.toString();
			// The button is recognised by its label, which comes from labelNames[SEARCH], so a
			// custom "search" parameter still matches.
			if( action.equals( labelNames[ SEARCH ] ) ) {
				doSearch(queryField, hitList, searchButton);
				return true;
			}
			return false;
		}
		if( evt.target instanceof List ) {
			// A list event opens a document only while the list is enabled, so the empty-result
			// text cannot be opened.
			if( hitList.isEnabled() ) {
				doList(hitList, hitList.getSelectedIndex());
			}
			return true;
		}
		return super.action(evt, what);
	}
	
}
