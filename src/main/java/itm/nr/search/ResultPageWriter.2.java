package itm.nr.search;

import itm.nr.util.$147;
import itm.nr.util.$257;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ResultPageWriter {
	private static final String APPLET_PARAM_MARKER = "<!NR_APPLET_PARAM>";
	private static final String EXPANDED_MARKER = "<!NR_EXPANDED>";
	private static final String SIMPLE_MARKER = "<!NR_SIMPLE>";

	private $195 results;
	private $257 formatter;

	PrintStream printStream;
	protected $83 source;

	private String resultsFile;
	private String linkBase;
	private String defaultValue;
	private String outputBase;
	private String html;
	private int pageSize;

	/**
	    Create a new ResultPageWriter, but do not write out any pages yet.
	    @param results the search results to write
	    @param resultsFile - name of html file to use as template for results output
	    @param outputBase	- base name of output html file
	 */
	public ResultPageWriter($195 results, String resultsFile,
			String outputBase) throws IOException {
		this.results = results;
		this.resultsFile = resultsFile;
		this.outputBase = outputBase;
		pageSize = $147.$410( );
		// A configured size below 1 falls back to 3, which also keeps the divisions in writePages
		// off zero.
		if (pageSize < 1)
			pageSize = 3;

		defaultValue = $147.$430( );
		results.$621( );
	}

//--------------------------------------------------------------------------------------------
	/**
	    Write the entire results to the HTML page(s)
	 */
	public boolean writePages(boolean first) throws IOException {
		int numpages = 1;
		int firstpage = 1, lastpage = 1;
		int firstpretty = 0, lastpretty = 0;
		boolean applets = false;

		int result_extent = results.$621( );
		// Set only when the results need more than one page.
		if (result_extent > pageSize)
			applets = true;

		linkBase = lastPathSegment( outputBase );

		// Ceiling division: 7 results with pageSize 3 give 3 pages.
		numpages = result_extent / pageSize;
		if ((numpages * pageSize) < result_extent)
			numpages = numpages + 1;

		lastpage = numpages;
		// When first is false, writing starts at page 2; otherwise all pages from 1 are written.
		firstpage = 2;
		if (first)
			firstpage = 1;
		else {
			lastpage = result_extent / pageSize;
			if ((result_extent % pageSize) != 0)
				lastpage = lastpage + 1;
		}

		for (int i = firstpage; i <= lastpage; i++) {
			// The last page ends at the result count, e.g. page 3 of 7 results ends at 7, not 9.
			lastpretty = i * pageSize;
			if (result_extent < lastpretty)
				lastpretty = result_extent;

			// Any written page whose template holds the applet marker clears applets. True is
			// returned only for a first call with more than one page and no such page.
			boolean appletParam = writePage( i, lastpretty, i == lastpage );
			if (appletParam)
				applets = false;
		}

		if (first && applets)
			return true;
		else
			return false;
	}

	/**
	    Write a results page to an html file
	    @param pagenum the page to write
	 */
	private boolean writePage(int pageNum, int end, boolean last)
	throws IOException {
		boolean sepApplet = false;
		boolean first = pageNum == 1;

		// Result indexes are 1-based: page 2 with pageSize 3 starts at 4.
		int start = (pageNum - 1) * pageSize + 1;

		// File numbers are 0-based: page 1 is written to outputBase + "_000.htm".
		String ofile = outputBase + pageFileName( pageNum - 1 );
		PrintStream printStream = new PrintStream( new FileOutputStream( ofile ) );
		String line;
		int tokencnt = 0;
		DataInputStream str = null;
		try {
		str = new DataInputStream(
				new FileInputStream( resultsFile ) );
		// The template is reread for every page. A marker must fill the whole line and is matched
		// ignoring case; all other lines are copied verbatim.
		while ((line = str.readLine( )) != null) {
			tokencnt++;
			if (line.equalsIgnoreCase( SIMPLE_MARKER )) {
				html = "<h4>Current page:  " + pageNum + "\n</h4>\n\n";
				printStream.println( html.toString( ) );
				writeNavLinks( first, last, pageNum, printStream );
				writeSimpleItems( start, end, printStream );
				html = "\n <hr>";
				printStream.println( html.toString( ) );
			} else if (line.equalsIgnoreCase( EXPANDED_MARKER )) {
				html = "<h4>Current page:  " + pageNum + "\n</h4>\n";
				printStream.println( html.toString( ) );
				writeNavLinks( first, last, pageNum, printStream );
				writeExpandedItems( start, end, printStream );
				html = "\n <hr>";
				printStream.println( html.toString( ) );
			} else if (line.equalsIgnoreCase( APPLET_PARAM_MARKER )) {
				writeAppletParams( printStream );
				sepApplet = true;
			} else
				printStream.println( line );
		}// while line

		} finally {
			try {
				if (str != null)
					str.close( );
			} finally {
				printStream.close( );
			}
		}
		return sepApplet;
	}

	/**
	    Write a results section in simple style
	 */
	private void writeSimpleItems(int start, int end, PrintStream ps) {
		for (int i = start; i <= end; i++) {
			$185 res = results.$619( i );
			writeSimpleItem( res, ps );
		}// end for
	}

	/**
	    Write a single results item in simple style
	 */

	private void writeSimpleItem($185 item, PrintStream printStream) {

		String argString = "";
		// The $580 value is escaped for the attribute, and it is reused as the label when $584 is
		// empty.
		html = "<dt><p><a href= \"" + escapeHtml( item.$580( ) );
		String str1 = item.$584( );
		if (str1.equals( "" )) {
			html = html + "\">\n<strong>" + escapeHtml( item.$580( ) );
			html = html + "</strong></a></dt>";
		} else {
			html = html + "\">\n<strong>" + escapeHtml( str1 );
			html = html + "</strong></a></dt>";
		}
		html = html + "\n<dd><font size=-1> Frequency " + item.$581( ) +
		" " + " - size " + item.$579( ) +
		" bytes </font></dd>";
		printStream.println( html.toString( ) );

		html = "";
		item.$585( printStream, true );
		printStream.println( "</p>\n" );
	}

	/**
	    Write a results section in full-view style
	 */
	private void writeExpandedItems(int start, int end, PrintStream ps) {

		for (int i = start; i <= end; i++) {
			$185 res = results.$619( i );
			writeExpandedItem( res, ps );
		}
	}

	/**
	    Write a single results item in full-view style
	 */

	private void writeExpandedItem($185 item, PrintStream printStream) {

		String argument = "";
		String text = item.$584( );
		html = "<dt><p><a href= \"" + escapeHtml( item.$580( ) );
		if (text.equals( "" ))
			html = html + "\">\n<strong>" + escapeHtml( item.$580( ) );
		else
			html = html + "\">\n<strong>" + escapeHtml( text );
		html = html + "</strong></a></dt>";
		printStream.println( html.toString( ) );
		html = "<dd>" + item.$575( );
		printStream.println( html.toString( ) );
		html = "<dd><font size=-1><a href= \"" + escapeHtml( item.$580( ) )
		+ "\">";
		printStream.println( html.toString( ) );
		html = escapeHtml( item.$580( ) ) + "</a>";
		printStream.println( html.toString( ) );
		html = "Frequency " + item.$581( ) + " ";

		html = html + " - size " + item.$579( ) + " bytes </font></dd>";

		printStream.println( html.toString( ) );

		html = "";
		item.$585( printStream, true );
		printStream.println( "</p>\n" );
	}

	/**
	    Fetch every result where the applet parameters are placed; nothing is written
	 */
	private void writeAppletParams(PrintStream ps) {
		for (int i = 1; i <= results.$621( ); i++) {
			results.$619( i );
		}
	}

	/**
	    Write navigation links to/from other pages
	    @param first true if this is the first results page
	    @param last true if this is the last results page
	 */
	private void writeNavLinks(boolean first, boolean last, int pagenum,
			PrintStream ps) {

		html = "\n<p>";
		if ( ! first) {
			// Because file numbers are 0-based, page 3 links back to "_001.htm" (page 2) and
			// forward to "_003.htm" (page 4).
			html = html + "<a href= \"" + linkBase
			+ pageFileName( pagenum - 2 ) + "\" TARGET=_self>\n"
			+ "<font color=red>";
			html = html + "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" "
			+ "ALIGN=\"left\"  BORDER=0>";
			html = html + "\n" + "</font></a>\n";
		}
		if ( ! last) {
			html = html + "<a href= \"" + linkBase + pageFileName( pagenum )
			+ "\" TARGET=_self>\n<font color=red>";
			html = html + "\n<tab>"
			+ "<IMG SRC=\"next.gif\" ALT=\"  Next  page \" "
			+ " ALIGN=\"right\" BORDER=0>";
			html = html + "\n" + "</font></a>";
		}
		html = html + "\n<hr>\n";
		ps.println( html.toString( ) );
	}

	/**
	    Write link to previous results page
	    @param pagenum the page to write
	 */
	private void writePrevLink(int pagenum, PrintStream ps) {
		html = "\n<p><a href= \"" + linkBase + pageFileName( pagenum - 2 ) +
		"\">\n" + "<font color=red>";
		html = html +
		"\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" " +
		"ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";

		html = html + "\n" + "</font></a> \n";

		ps.println( html.toString( ) );
	}

	/**
	    Write link to next results page
	    @param pagenum the page to write
	 */
	private void writeNextLink(int pagenum, PrintStream ps) {

		html = "\n<dt>\n<p><a href= \"" + linkBase + pageFileName( pagenum ) +
		"\">\n" + "<font color=red>";
		System.out.println( " *****  WrtNxtPntr.  Wrote link  to " +
				"next page(" + (pagenum + 1) + "): " +
				linkBase + pageFileName( pagenum ) );
		html = html +
		"\n  <IMG SRC=\"next.gif\" ALT=\"  Next  page \" " +
		" ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
		html = html + "\n" + "</font></a>";
		ps.println( html.toString( ) );
	}

	/**
	    Get the name of the indicated results page
	    @param pagenum indicates which name (based on page number) to return
	    @return the name of the results page
	 */
	private String pageFileName(int pageNum) {
		String s = new Integer( pageNum ).toString( );
		// Pads to at least three digits: 7 gives "_007.htm", while 1234 gives "_1234.htm".
		while (s.length( ) < 3)
			s = "0" + s;

		s = "_" + s + ".htm";
		return s;
	}

	/**
	    Parse the string to get the last part of the path (file name)
	    @return the last segment of the path
	 */
	private static String lastPathSegment(String path) {
		// Returns the text after the last '/' or '\\', e.g. "out/res/page" gives "page". A path
		// without separators is returned whole. Separators after the first newline are not
		// counted.
		String newBase = "";

		int num = 0;
		int cnt = 0;
		char newb = ' ';
		int len = path.length( );
		for (int i = 0; i < len; i++) {
			newb = path.charAt( i );
			if ((newb == '/') || (newb == '\\'))
				cnt++;
			if (newb == '\n')
				break;
		}
		if (cnt == 0)
			newBase = path;
		else {
			for (int i = 0; i < len; i++) {
				if (num == cnt) {
					newb = path.charAt( i );
					newBase = newBase + newb;
					if (newb == '\n')
						break;
				}

				newb = path.charAt( i );
				if ((newb == '/') || (newb == '\\'))
					num++;
			}
		}

		return newBase;
	}

	public void writeItem(PrintStream pw, $185 item, $257 formatter) {
	}

	/**
	    Encode text for inclusion in HTML content or attribute values
	    @param s the text to encode
	    @return the encoded text
	 */
	private static String escapeHtml(String s) {
		// Null is returned as null. Otherwise the five HTML-special characters are replaced, e.g.
		// "a<b" becomes "a&lt;b".
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer( s.length( ) );
		for (int i = 0; i < s.length( ); i++) {
			char c = s.charAt( i );
			switch (c) {
			case '&': sb.append( "&amp;" ); break;
			case '<': sb.append( "&lt;" ); break;
			case '>': sb.append( "&gt;" ); break;
			case '"': sb.append( "&quot;" ); break;
			case '\'': sb.append( "&#39;" ); break;
			default: sb.append( c );
			}
		}
		return sb.toString( );
	}
}
