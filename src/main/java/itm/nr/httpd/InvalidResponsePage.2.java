/*
 * Writes a fixed HTML error page reporting an invalid response message, then flushes and closes
 * the stream passed in.
 */
package itm.nr.httpd;

import java.io.PrintStream;

public class InvalidResponsePage
{
	/**
	 * All output happens in the constructor; the object holds no state, and only its side effect
	 * on ps matters.
	 */
	public InvalidResponsePage(PrintStream ps)
	{
		ps.println("<html>");
        ps.println("<head><title>NRServletApp</title></head>");
        ps.println("<body>");
        ps.println("<IMG SRC=\"http://localhost:6016/SR.gif\"");
        ps.println("<h2>Invalid Response !</h2>");
        ps.println("</body></html>");
        ps.println("<hr>");
		ps.println("<p><bold><center>");
        ps.println("<FONT COLOR=RED>Invalid NetResults response message.</FONT>");
		ps.println("</center></bold></p>");
		
		ps.println("<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
    	ps.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.product-site.example\"><B>NetResults.</B></A></FONT>");
    	ps.println("</FONT><BR>");
	
        ps.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\"><BR>Sample Software");
        ps.println("<BR>Corp. &copy;1998<BR>");
        ps.println("<FONT SIZE=3><B>......................</B></FONT>");
        ps.println("</FONT></TD></TR></TABLE></CENTER>");
		
        ps.println("</body></html>");

		// Flush comes before close so every line reaches the wrapped stream, which
		// PrintStream.close also closes.
		ps.flush();
        ps.close();
		
	}
}
