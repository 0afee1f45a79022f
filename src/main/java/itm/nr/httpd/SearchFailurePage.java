package itm.nr.httpd;

import java.io.PrintStream;

/**
 * The SearchFailurePage class prepares the trade mark and copyright information
 * for the NetResults HTTP search interface. This can be used to customize the
 * appearance of any message when a search fails.
 */

public class SearchFailurePage
{
  /**
   * Constructing the object writes the whole page. There is nothing else to call.
   */
  public SearchFailurePage (PrintStream output) {
    output.println("<html>");
    output.println("<head><title>NRServlet</title></head>");
    output.println("<body>");
    output.println("<IMG SRC=\"http://localhost:6016/SR.gif\"");
    output.println("<h2>SearchFailure !</h2>");
    output.println("</body></html>");
    output.println("<br><hr><br>");
    output.println("<p><bold><center>");
    output.println(" <FONT COLOR=RED>Unable to do a search.</FONT>");
    output.println("Check for NRSP syntax error or the availability of the active database.");
    output.println("</center></bold></p>");
    output.println("<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
    output.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.search-vendor.example\"><B>NetResults.</B></A></FONT>");
    output.println("</FONT><BR>");
    output.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\"><BR>Northwind Digital");
    output.println("<BR>Group &copy;1998<BR>");
    output.println("<FONT SIZE=3><B>......................</B></FONT>");
    output.println("</FONT></TD></TR></TABLE></CENTER>");
    output.println("</body></html>");
    output.flush();
    // The stream passed in is flushed and then closed here, so the caller must not write to it
    // afterwards.
    output.close();
  }
}
