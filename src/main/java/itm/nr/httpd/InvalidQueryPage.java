/*
 * Writes a fixed HTML page to the given PrintStream reporting that a search could not be done,
 * then flushes and closes that stream, so the caller cannot write to it afterwards.
 */
package itm.nr.httpd;

import java.io.PrintStream;

/**
 * This class creates a html page that indicates an
 * invalid query request was detected from the http client.
 *
 *
 */

public class InvalidQueryPage {
  /**
   * All the work happens in the constructor; creating the object is what sends the page.
   */
  public InvalidQueryPage(PrintStream psQueryResponse) {

    psQueryResponse.println("<html>");
    psQueryResponse.println("<head><title>NRServlet</title></head>");
    psQueryResponse.println("<body>");

    // The image is fetched from port 6016 on localhost, which the browser resolves to its own
    // machine.
    psQueryResponse.println("<IMG SRC=\"http://localhost:6016/SR.gif\"");
    psQueryResponse.println("<h2>Invalid Query !</h2>");
    psQueryResponse.println("</body></html>");
    psQueryResponse.println("<hr>");

    psQueryResponse.println("<p><bold><center>");
    psQueryResponse.println(" <FONT COLOR=RED>" + "Unable to do a search." +
                            "</FONT>");
    psQueryResponse.println("</center></bold></p>");

    psQueryResponse.println(
        "<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
    // The footer credit block is the same fixed markup on each of the three error pages.
    psQueryResponse.println(
        "<FONT SIZE=2 COLOR=\"#000080\" " +
        "FACE=\"ARIAL,HELVETICA\">" +
        "Thank you for searching with " +
        "<FONT SIZE=3 COLOR=\"004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.search-vendor.example\"><B>"
        +
        "NetResults." +
        "</B></A></FONT>");
    psQueryResponse.println("</FONT><BR>");
    psQueryResponse.println(
        "<FONT SIZE=2 COLOR=\"#000080\" " +
        "FACE=\"ARIAL,HELVETICA\"><BR>" +
        "Acme Software");
    psQueryResponse.println(
        "<BR>Inc." +
        " &copy;1998" +
        "<BR>");
    psQueryResponse.println(
        "<FONT SIZE=3>" +
        "<B>......................</B>" +
        "</FONT>");
    psQueryResponse.println("</FONT></TD></TR></TABLE></CENTER>");

    psQueryResponse.println("</body></html>");
    // Flushed before closing so the whole page reaches the underlying stream.
    psQueryResponse.flush();
    psQueryResponse.close();

  }
}
