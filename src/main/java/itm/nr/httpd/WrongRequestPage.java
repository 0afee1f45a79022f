/*
 * Writes a fixed HTML page to the given PrintStream reporting a wrong HTTP request message, then
 * flushes and closes that stream.
 */
package itm.nr.httpd;

import java.io.PrintStream;

/**
 * This class writes a html page that reports a wrong http request message
 * and closes the stream.
 *
 */
public class WrongRequestPage {
    /**
     * Constructing the object sends the page; afterwards the stream passed in is closed and can
     * take no more output.
     */
    public WrongRequestPage(PrintStream psQueryResponse) {

        psQueryResponse.println("<html>");
        psQueryResponse.println("<head><title>NRServletApp</title></head>");
        psQueryResponse.println("<body>");

        psQueryResponse.println(
            "<IMG SRC=\"http://localhost:6016/SR.gif\">");
        psQueryResponse.println("<h1>Wrong Http Request Message!</h1>");
        psQueryResponse.println(
            "<br>" + "<hr>" + "<br>");

        // The centred paragraph is left empty; the heading alone carries the message.
        psQueryResponse.println("<p><bold><center>");
        psQueryResponse.println("</center></bold></p>");

        psQueryResponse.println(
            "<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
        // The footer credits the search service and its maker with the same markup used by the
        // other error pages.
        psQueryResponse.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with " + "<FONT SIZE=3 COLOR=\"004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.search-vendor.example\"><B>" + "NetResults." + "</B></A></FONT>");
        psQueryResponse.println("</FONT><BR>");
        psQueryResponse.println("<FONT SIZE=2 COLOR=\"#000080\" " + "FACE=\"ARIAL,HELVETICA\"><BR>" + "Acme Software");
        psQueryResponse.println("<BR>Inc." + " &copy;1998" + "<BR>");
        psQueryResponse.println("<FONT SIZE=3>" + "<B>......................</B>" + "</FONT>");
        psQueryResponse.println("</FONT></TD></TR></TABLE></CENTER>");
        psQueryResponse.println("</body></html>");
        psQueryResponse.flush();
        psQueryResponse.close();
    }
}
