/*
 * Sends a fixed HTML page stating that no documents matched the request, with a note that a
 * database limit may be the cause, then flushes and closes the stream.
 */
package itm.nr.httpd;

import java.io.PrintStream;

public class NoResultsPageAlt
{
	/**
	 * Everything is done in the constructor, with no input beyond ps, so each call writes the same
	 * page.
	 */
	public NoResultsPageAlt(PrintStream ps)
	{
		ps.println("<html>");
		ps.println("<head><title>Sample Software's NetResults - No Search Results</title></head>");
		ps.println("<body BGCOLOR=\"#FFFFFF\" Link=\"#400080\">");
		ps.println("<CENTER>");
		ps.println("<IMG SRC=\"http://localhost:6016/SR.gif\" ALT=\"Search Results\" ALIGN=top WIDTH=171 HEIGHT=35>");
		ps.println("<hr>");
		ps.println("<FONT SIZE=3 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\">This server could find no documents matching your request.</FONT><BR>");
		ps.println("<FONT SIZE=2 COLOR=\"#800040\" FACE=\"ARIAL,HELVETICA\">");
		ps.println("(In rare cases, this may indicate that your request has exceeded a database limit)");
		ps.println("</FONT>");
		ps.println("<hr>");
		ps.println("<BR>");
		ps.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"#004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.product-site.example\"><B>NetResults.</B></A></FONT>");
		ps.println("</FONT></center>");
		ps.println("<CENTER>");
		ps.println("<TABLE BORDER=0>");
		ps.println("<TR><TD align=center>");
		ps.println("<FONT SIZE=2 COLOR=\"#400080\" FACE=\"ARIAL,HELVETICA\"><BR>Sample Software");
		ps.println("<BR>Corp. &copy;1997<BR>");
		ps.println("<FONT SIZE=3><B>......................</B></FONT>");
		ps.println("</FONT>");
		ps.println("</TD></TR></TABLE></CENTER>");
		ps.println("</body></html>");
		
		// Close also shuts whatever stream ps wraps, so the caller must not write to it after this
		// call.
		ps.flush();
		ps.close();
	}
}
