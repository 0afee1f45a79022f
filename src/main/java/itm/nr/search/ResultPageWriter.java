package itm.nr.search;

import itm.nr.util.Config;
import itm.nr.util.ResultDocument;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Builds a set of HTML result pages from one template file, writing one output file per page and
 * replacing the mark lines with generated markup.
 */
public class ResultPageWriter
{
	/**
	 * A mark is matched only when it fills the whole template line, ignoring case; a mark with
	 * other text on the same line is copied unchanged.
	 */
	private static final String APPLET_PARAM_MARK = "<!NR_APPLET_PARAM>";
	private static final String SIMPLE_MARK       = "<!NR_SIMPLE>";
	private static final String EXPANDED_MARK     = "<!NR_EXPANDED>";

	private SearchResults results;
	private ResultDocument options;
	PrintStream            out;
	protected SearchRequest session;

	private String sourcePath;	// Path to the HTML Template file
	private String linkPrefix;
	private String defaultTitle;
	private String outputPrefix;
	private String html;
	private int pageSize;

	public ResultPageWriter( SearchResults results,
	  String sourcePath, String outputPrefix ) throws IOException
	{
		this.results = results;
		this.sourcePath = sourcePath;
		this.outputPrefix = outputPrefix;

		// Extract parameters from the configuration
		pageSize = Config.getHitsPerPage();
		// A page size of zero would make the page count divide by zero, so anything below 1 falls
		// back to 3.
		if( pageSize < 1 )
			pageSize = 3;

		defaultTitle = Config.getAppletCodeBase();

		// The count is not used
		@SuppressWarnings("unused")
		int  n = results.size();
	} // end( constructor )

	// Format contents of RESULTS into a set of HTML result pages,
	//  according to the pageSize parameter.
	// Returns TRUE on the first request if the results span more
	//  than one page and no page contained the applet parameter
	//  mark; else returns false.
	public boolean formatPages( boolean reqFirst ) throws IOException
	{
		int minPg = 1;
		int maxPg = 1;
		int firstItem = 0;
		int lastItem = 0;
		int i;
		boolean doCompare = false;
		int lastPage = 0;

		int totItems = results.size();
		if( totItems > pageSize )
			doCompare = true;

		linkPrefix = stripDirectories(outputPrefix);

		// Compute the total page count ...
		maxPg = totItems / pageSize;

		if( maxPg * pageSize < totItems )
			maxPg++;

		// On the first request, write ALL result pages ...
		if( reqFirst ) 
			lastPage = maxPg;
		
		// On all subsequent requests, write ALL except the 
		//  first page ...
		else
		{
			// Page 1 was written by the first request, so later requests start at page 2 and
			// always return false.
			doCompare = false;
			minPg = 2;
			lastPage = totItems / pageSize;
			if( totItems % pageSize != 0 )
				lastPage++;
		}

		// Each page is written to its own file, named with
		//  a numbered suffix ...
		for( i = minPg; i <= lastPage; i++ )
		{
			// Caps the last page at the item count, e.g. page 3 of 7 items with pageSize 3 ends at
			// item 7, not 9.
			lastItem = i * pageSize;
			if( totItems < lastItem )
				lastItem = totItems;
			
			// Any written page that holds the applet mark clears doCompare.
			if( writePage( i, lastItem, i == lastPage ) )
				doCompare = false;
		} // end( for writing result pages )

		// True only for the first request with more than one page, where no written page held the
		// applet mark.
		if( reqFirst && doCompare )
			return true;
		else
			return false;
	} // end( formatPages )


	// Write a single result page (htm file);  PAGENUM is the
	// page ID (1..n), LASTITEM it the index of the last item
	// displayed on the page (1..n), ISLAST is TRUE if this is
	// the last page.  StartItem is implied from the page ID
	// and page size ...
	private boolean writePage( int pageNum, int lastItem, 
	  boolean isLast ) throws IOException
	{
		boolean  result = false;
		String   line  = "";
		int      lineNo = 0;
		boolean  isFirst;
		int      startItem;
		PrintStream to;

		isFirst = pageNum == 1;
		// Items are numbered from 1, e.g. page 2 with pageSize 3 starts at item 4.
		startItem = (pageNum - 1) * pageSize + 1;

		// File suffixes count from 0, so page 1 is written to outputPrefix + "_000.htm". An
		// existing file of that name is overwritten.
		String outFile = outputPrefix + pageFileName( pageNum-1 );
		// The template is opened and read again for every page written.
		to = new PrintStream( new FileOutputStream( outFile ) );
		DataInputStream fromTemplate = null;
		try
		{
		fromTemplate = 
		  new DataInputStream( new FileInputStream(sourcePath) );
		lineNo = 0;

		// Copy the template, replacing each mark with the
		//  generated markup ...
		while( true )
		{
			line = fromTemplate.readLine();
			if( line == null )
				break;
			lineNo++;

			if( line.equalsIgnoreCase( SIMPLE_MARK ) )
			{
				html = "<h4>Current page:  " + pageNum + "\n</h4>\n\n";
				to.println( html.toString() );	

				writeNavigation( isFirst, isLast, pageNum, to );

				writeSimpleItems( startItem, lastItem, to );

				html = "\n <hr>";
				to.println( html.toString() );	
			}	
			else
			if( line.equalsIgnoreCase( EXPANDED_MARK ) )
			{
				html = "<h4>Current page:  " + pageNum + "\n</h4>\n";
				to.println( html.toString() );

				writeNavigation( isFirst, isLast, pageNum, to );

				writeExpandedItems( startItem, lastItem, to );	

				html = "\n <hr>";
				to.println( html.toString() );	
			}
			else
			if( line.equalsIgnoreCase( APPLET_PARAM_MARK ) )
			{
				// The caller relies on this flag to learn that the page held the applet mark.
				writeAppletParams( to );	 
				result = true;
			}
			else
				to.println( line );
		} // end( while not done )
	
		}
		finally
		{
			to.close();
			if( fromTemplate != null )
				fromTemplate.close();
		}

		return result;
	} // end( writePage )

	// Write out the Set of NRE items whose position in the 
	//  collection is in the range [FIRSTITEM..LASTITEM].
	private void writeSimpleItems( int firstItem, int lastItem, 
	  PrintStream out )
	{
		SearchHit item;
		int index;

		for( index = firstItem; index <= lastItem; index++ )
		{
			item = results.getItem(index);
			writeSimpleItem( item, out );
		} // end( for each result )
	} // end( writeSimpleItems )

	// Write out a single result item, using the "simple" format.
	// OUTPUT is the stream to which these items are written.
	private void writeSimpleItem( SearchHit item, PrintStream out )
	{
		String itemName;
		itemName = "";

		html = "<dt><p><a href= \"" + escapeHtml( item.getFullUrl() );

		String  text = item.getTitle();
		// When the text is empty, the getFullUrl value is shown as the link text.
		if( text.equals("") )
		{
			html += "\">\n<strong>" + escapeHtml( item.getFullUrl() );
			html += "</strong></a></dt>";
 		}
		else
		{
			html += "\">\n<strong>" + escapeHtml( text );
			html += "</strong></a></dt>";
		}

		html += "\n<dd><font size=-1> Frequency " + item.getRank() + " ";
	    html +=	" - size " + item.getSize() + " bytes </font></dd>";

		out.println( html.toString() );	
		// html is one field shared by every write helper, so each helper assigns it before
		// appending.
		html = "";
		// Writes straight to the stream, after the header line and before the closing paragraph.
		item.printContents( out, true );
		out.println( "</p>\n" );
	} // end( writeSimpleItem )

	// Write out the Set of NRE items whose position in the
	// collection is in the range [FIRSTITEM..LASTITEM].
	private void writeExpandedItems( int firstItem, int lastItem, 
      PrintStream out )
	{
		SearchHit item;
		int index;
		
		for( index = firstItem; index <= lastItem; index++ )
		{
			item = results.getItem(index);
			writeExpandedItem( item, out );
		} // end( for each result )
	} // end( writeExpandedItems )

	// Write out a single result item, using the "expanded"
	// format.  OUTPUT is the stream to which these
	// items are written.
	private void writeExpandedItem( SearchHit item, PrintStream out )
	{
		String itemName = "";
		String text = item.getTitle();

		html = "<dt><p><a href= \"" + escapeHtml( item.getFullUrl() );
		if( text.equals("") )
			html += "\">\n<strong>" + escapeHtml( item.getFullUrl() );
		else
			html += "\">\n<strong>" + escapeHtml( text );
	 	html += "</strong></a></dt>";
		out.println( html.toString() );

		html = "<dd>" + escapeHtml( item.getContents() );
		out.println( html.toString() );

		html = "<dd><font size=-1><a href= \"" + escapeHtml( item.getFullUrl() ) + "\">";
		out.println( html.toString() );

		html = escapeHtml( item.getFullUrl() ) + "</a>";
		out.println( html.toString() );

		html = "Frequency " + item.getRank() + " ";
	    html +=	" - size " + item.getSize() + " bytes </font></dd>";
		out.println( html.toString() );		
		html = "";

		item.printContents( out, true );
		out.println( "</p>\n" );
	} // end( writeExpandedItem )

	// Fetch each result item in turn; no markup is written
	//  for the applet parameter mark.
	private void writeAppletParams( PrintStream out )
	{
		for( int i = 1; i <= results.size(); i++ )
		{
			SearchHit item = results.getItem( i );
		}

	} // end( writeAppletParams )


	// Write out the HTML markup for page navigation ...
	private void writeNavigation( boolean isFirst, boolean isLast, 
	  int pageNum, PrintStream to ) 
	{

		html = "\n<p>";

		// The first page gets no previous link and the last page no next link, so a single page
		// gets neither.
		if( ! isFirst )
		{
			// Pages are numbered from 1 and file suffixes from 0, so the previous file is
			// pageNum-2 and the next is pageNum. For example, page 2 links to _000.htm and
			// _002.htm.
			html += "<a href= \"" + linkPrefix + pageFileName(pageNum-2) + "\" "
			  + "TARGET=_self>\n<font color=red>";
			html += "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"left\"  " 
			  + "BORDER=0>";
			html += "\n</font></a>\n";
		}

		if( ! isLast )
		{
			html += "<a href= \"" + linkPrefix + pageFileName(pageNum) + "\" "
	          + "TARGET=_self>\n<font color=red>";
			html += "\n<tab><IMG SRC=\"next.gif\" ALT=\"  Next  page \"  ALIGN=\"right\" "
	          + "BORDER=0>";
			html += "\n</font></a>";
		}

	    html += "\n<hr>\n";
	    to.println( html.toString() );

	} // end( writeNavigation )

	private void writePrevPointer( int pageNum, PrintStream to )
	{
		html = "\n<p><a href= \"" + linkPrefix + pageFileName(pageNum-2) + "\">\n"
		  + "<font color=red>";
		html += "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"top\""
		  + " WIDTH=100 HEIGHT=26 BORDER=0>";
		html += "\n</font></a> \n";
		to.println( html.toString() );
	} // end( writePrevPointer )
	
	private void writeNextPointer( int pageNum, PrintStream to )
	{
		html = "\n<dt>\n<p><a href= \"" + linkPrefix + pageFileName(pageNum) + "\">\n"
		  + "<font color=red>";
		System.out.println( " *****  WrtNxtPntr.  Wrote link "
		  + " to next page(" + (pageNum+1) + "): "
		  + linkPrefix + pageFileName(pageNum) );
		html += "\n  <IMG SRC=\"next.gif\" ALT=\"  Next  page \"  ALIGN=\"top\" "
			  + "WIDTH=100 HEIGHT=26 BORDER=0>";
		html += "\n</font></a>";
		to.println( html.toString() );
	} // end( writeNextPointer )


	// Form a page file name from a page number ...
	private String pageFileName( int pageNum )
	{
		String result = "";
		
		// Pads to three digits, e.g. 7 becomes "_007.htm". Numbers of 1000 or more keep all their
		// digits.
		result = new Integer( pageNum ).toString();
		while( result.length() < 3 )
			result = "0" + result;
		result = "_" + result + ".htm";

		return result;
	} // end( pageFileName ) 


	// Given a string which starts with a series of directories,
	//  strip away all of those leading directories.
	private static String stripDirectories( String input )
	{
		String result = "";
		char   x;
		int    pos;
		int    slashOffs = 0;
		int    n = 0;
		int    inTaga = 0;
		int    len = input.length();

		for( pos = 0; pos < len; pos++ )
		{
			x = input.charAt( pos );
			if( x == '/' || x == '\\' ) 
				n++;
			else
			if( x == '\n' )
				break;
		} // end( for )

		// If the string contains any "/" character, then
		//  copy ONLY the portion after the LAST "/" to EOS,
		//  else copy the whole string ...
		if( n != 0 )
		{
			pos = 0;
			while( pos < len )
			{
				if( n == slashOffs )
				{
					x = input.charAt( pos );
					result += x;
					if( x == '\n' )
						return result;
				} // end( if )

				x = input.charAt( pos );
				if( (x == '/' || x == '\\') )
					slashOffs++;
				pos++;
			} // end( while )
		}
		else
			result = input;

		return result;
	} // end( stripDirectories )

	// Encode a text value for use in HTML content or a quoted attribute.
	private static String escapeHtml( String s )
	{
		// null is passed back unchanged.
		if( s == null )
			return s;
		StringBuffer b = new StringBuffer( s.length() );
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			switch( c )
			{
				case '<':  b.append( "&lt;" );   break;
				case '>':  b.append( "&gt;" );   break;
				case '&':  b.append( "&amp;" );  break;
				// Both quote kinds are encoded, so the result may sit inside an attribute quoted
				// with either one.
				case '"':  b.append( "&quot;" ); break;
				case '\'': b.append( "&#39;" );  break;
				default:   b.append( c );
			}
		}
		return b.toString();
	} // end( escapeHtml )

	public void writeItem( PrintStream out, SearchHit item, ResultDocument options) {}

	
} // end( ResultPageWriter class )
