/*
 * Turns an HTTP query string into a one-line search command, runs it through a SearchInterface
 * that prints into an in-memory buffer, and renders the buffered reply as HTML. handleRequest
 * drives each request: parseParams fills the positional params vector, convertQuery rewrites free
 * text into quoted words and operator symbols, and buildQuery prefixes the header taken from
 * params. writeResponse then splits the captured bytes into lines, keeps the labelled ones and
 * hands them to writeHtml. The params vector, the scope and rawFormat flags, the output buffer and
 * the static current URL persist between calls, so parseParams must run before buildQuery and
 * writeHtml on each request.
 */
package itm.nr.httpd;

import itm.nr.search.SearchRequest;
import itm.nr.search.SearchInterface;
import itm.nr.util.Config;
import itm.nr.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class SearchHandler {

  /**
   * Filled by parseParams with nine entries in fixed positions: 0 terms (may be null), 1 nosort, 2
   * format, 3 scope, 4 method, 5 userfields, 6 max, 7 first, 8 joined field queries; buildQuery,
   * handleRequest and writeHtml read these by index.
   */
  private Vector params = new Vector();
  /**
   * Set to true only when the format value is exactly "RAW", case-sensitive; it picks which layout
   * branch writeHtml uses for every result line.
   */
  private boolean rawFormat = false;
  /**
   * Set to false only for a scope of exactly "LOCAL"; any other scope value sets it to true.
   */
  private boolean remote = false;
  private SearchInterface searchInterface;
  /**
   * Receives everything the search engine prints through printStream; handleRequest resets it
   * before and after each query so it holds one reply at a time.
   */
  private ByteArrayOutputStream output;
  private PrintStream printStream;
  private boolean ready = true;
  private int count;

  /**
   * Static, so its value is shared by every handler instance; it holds the most recent result
   * address and is used as the link target for TITLE lines and for the response header.
   */
  public static String current = "";
  private String formatType = "";
  /**
   * Copied from the request by parseParams and compared with "LOCAL" and "CASCADE" in
   * writeResponse and writeHtml.
   */
  private String scope = "";
  private File simpleHtmlFile;

  // True if and only if listing a server's unique terms.
  private boolean listMode = false;

  /**
   * Stays null if Config.getTempHtmlDir throws, in which case the file path built in the
   * constructor begins with "null/".
   */
  String baseDir;

  /**
   * Reused for each result line in writeHtml to hold that line's whitespace-separated tokens, with
   * token 0 being the label.
   */
  Vector fields = new Vector();

  // Sets which log channels are enabled and where they write.
  private void configureLog() {
    // Channel 2 is switched off and channels 1 and 0 are switched on, all routed to destination 2;
    // handleRequest calls this again after each query so the settings are restored after the
    // engine runs.
    Log.setEnabled(2, false);
    Log.setDestination(2, 2);
    Log.setEnabled(1, true);
    Log.setDestination(1, 2);
    Log.setEnabled(0, true);
    Log.setDestination(0, 2);
  }

  /**
   * Initializes the handler for the search engine. It configures the search engine
   * for logging.
   */
  public SearchHandler() {
    // A failure here only prints a stack trace; construction continues with baseDir left null.
    try {
      baseDir = Config.getTempHtmlDir();
    } catch (IOException e) {
      e.printStackTrace();
    }

    simpleHtmlFile = new File(baseDir + "/" + "Simple.html");
    // The autoflushing PrintStream wraps the buffer and is passed to SearchInterface, so the
    // engine's printed reply lands in output for handleRequest to read back as bytes.
    output = new ByteArrayOutputStream();
    printStream = new PrintStream(output, true);

    // If SearchInterface cannot be created, searchInterface stays null and logging is not
    // configured; a later process call then throws a NullPointerException, which handleRequest's
    // generic catch turns into a failure page.
    try {
      searchInterface = new SearchInterface(printStream);
      configureLog();
    } catch (java.io.IOException ie) {
      System.out.println("init(): unable to create a SearchInterface object");
    }
  }

  /**
   * Parses the request, runs the query and writes the response.
   *
   * @param request      The HTTP request from client.
   * @param outputStream The stream the response is written to.
   * @exception IOException, NullPointerException
   */
  public void handleRequest(String request, OutputStream outputStream) throws IOException, NullPointerException {

    String searchQuery = "";

    // Used only for error pages; on success the reply bytes go straight to outputStream through
    // writeResponse.
    PrintStream ps = new PrintStream(outputStream);

    // Parse the various fields and puts them into the vector
    parseParams(request, ps);
    // parseParams empties params after writing its own error page when format, method or scope is
    // missing, so an empty vector means the reply is already written.
    if (params.size() == 0)
      return;

    String terms = null;

    try {
      // Entry 0 is the raw terms text or null; '+' is turned into a space as in form-encoded data,
      // e.g. "cats+and+dogs" becomes "cats and dogs".
      terms = (String)params.elementAt(0);
      if (terms != null)
        terms = terms.replace('+', ' ');
    } catch(ArrayIndexOutOfBoundsException aie) { }

    // extract the query from terms, and convert it to proper form
    if(terms != null) {
      StringTokenizer st = new StringTokenizer(terms);
      try {
        // Entry 4 is the method. A method other than FUZZY sends the terms through convertQuery
        // unless they are empty or start with whitespace, in which case searchQuery stays "".
        // FUZZY wraps the whole terms text in double quotes without conversion.
        if(!((String)params.elementAt(4)).equals("FUZZY")) {
          if (!terms.equals("") && !Character.isSpace(terms.charAt(0))) {
            searchQuery = convertQuery(terms.trim());
          }
        } else {
          searchQuery = "\"" + terms + "\"";
        }
      } catch(NullPointerException npe) {
        System.out.println("NullPoiterException !!");
        npe.printStackTrace();
      }
    }

    // searchQuery is null only when convertQuery rejected the terms, which leads to
    // InvalidQueryPage; null terms leave it as "" and the field queries alone are sent.
    if(searchQuery != null) {
      searchQuery = buildQuery(searchQuery);

      StringTokenizer st = new StringTokenizer(searchQuery);
      Vector stopWord = new Vector();

      while (st.hasMoreTokens()) {
        String word = st.nextToken();
        stopWord.addElement(word);
      }

      try {
        // The validity check only prints a message; the query is processed whether or not it
        // passes.
        SearchRequest tester = new SearchRequest(searchQuery);
        if (!tester.isValid())
          System.out.println("The syntax is incorrect !!!");

        // Resetting before the call leaves only this query's reply in the buffer, and resetting
        // after copying it leaves the buffer empty for the next request.
        output.reset();
        searchInterface.process(searchQuery);
        configureLog();
        byte[] bytes = output.toByteArray();
        output.reset();
        writeResponse(outputStream, bytes);
      } catch (java.net.UnknownHostException uhe) {
        uhe.printStackTrace();
        new SearchFailurePage(ps);
      } catch (java.io.IOException _ex) {
        System.out.println("IOException ... maybe unsupported command!!");
        new SearchFailurePage(ps);
      } catch (Exception e1) {
        new SearchFailurePage(ps);
        fields.removeAllElements();
        System.out.println("Exception ... maybe unsupported command!!");
      }
    } else {
      new InvalidQueryPage(ps);
    }
  }

  /**
   * Splits the query string into parallel name and value vectors via QueryParser, pulls out each
   * known control name together with its value, and turns every remaining pair into a field search
   * expression. Only the first occurrence of a control name is removed; a repeated name stays
   * behind and is treated as a field search.
   */
  public void parseParams(String request, PrintStream prtScrn) {
    String terms = null;
    String scope = null;
    String format = null;
    String method = null;
    String nosort = null;
    String userfields = null;
    String max = null;
    String first = null;

    String query;
    String queries = "";

    String word;
    String words = "";

    Vector fields = new Vector();
    Vector values = new Vector();

    Vector[] args = QueryParser.parseQueryString(request);
    fields = args[0];
    values = args[1];

    // get query string
    int index;
    if(fields.contains("terms")) {
      index = fields.indexOf("terms");
      terms = ((String)values.elementAt(index)).trim();
      // Removing the same index from both vectors keeps names and values aligned for the loop
      // below.
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    // get method
    if(fields.contains("method")) {
      index = fields.indexOf("method");
      method = ((String)values.elementAt(index)).trim();
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    // output format, e.g. "RAW"
    if(fields.contains("format")) {
      index = fields.indexOf("format");
      format = ((String)values.elementAt(index)).trim();
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    // scope choice: "LOCAL", "CASCADE"
    if(fields.contains("scope")) {
      index = fields.indexOf("scope");
      scope = ((String)values.elementAt(index)).trim();
      // The instance scope is updated here even if the request is later rejected for a missing
      // format or method.
      this.scope = scope;
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    // should results be sorted
    if(fields.contains("nosort")) {
      index = fields.indexOf("nosort");
      nosort = ((String)values.elementAt(index)).trim();
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    // are userfields requested
    if(fields.contains("userfields")) {
      index = fields.indexOf("userfields");
      userfields = ((String)values.elementAt(index)).trim();
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    // maximum number of results
    if(fields.contains("max")) {
      index = fields.indexOf("max");
      max = ((String)values.elementAt(index)).trim();
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    // first result to return
    if(fields.contains("first")) {
      index = fields.indexOf("first");
      first = ((String)values.elementAt(index)).trim();
      fields.removeElementAt(index);
      values.removeElementAt(index);
    }

    queries = "";
    words = "";

    String term = "";
    String temp = "";
    String add = "";
    String substitution = "";
    String op = "";
    String myquery = "";
    // Each leftover value has '+' turned into spaces and goes through convertQuery; empty or
    // rejected values are skipped. The rest become name= expressions from
    // QueryParser.buildSearchExpression joined by " & ", so two fields give "q1 & q2 & " before
    // the tail is cut off.
    if(fields.size() > 0 && values.size() > 0) {
      for(int i = 0; i < fields.size() && i < values.size(); i++) {
        temp = ((String)values.elementAt(i)).replace('+', ' ');
        add = "";
        if (!temp.equals("") && !Character.isSpace(temp.charAt(0))) {
          temp = convertQuery(temp);
          if (temp != null)
            add = temp.trim();
        }
        if (add.equals(""))
          continue;
        temp = (String)fields.elementAt(i);
        word = fields.elementAt(i) + "=";
        // right now just assume there is no op. and use AND
        query = QueryParser.buildSearchExpression(word,add);
        queries = queries + query + " & ";
      }
    }

    //
    // Filter all of the disassembled parameters and assemble what is left
    // into a coherent format.
    //

    // query
    if(!queries.equals(""))
      queries = queries.substring(0,queries.lastIndexOf("&")); // remove last "&"
    // The trailing "&" was cut at its last occurrence, which is always the one appended after the
    // final expression; the result is trimmed and lowercased, and an empty result becomes null and
    // later "".
    queries = queries.trim().toLowerCase();

    if(queries.equals("")) queries = null;

    // format, method and scope are required; when any is missing, WrongRequestPage is written and
    // params cleared, which tells handleRequest to stop.
    if(format == null || method == null || scope == null) {
      new WrongRequestPage(prtScrn);
      params.removeAllElements();
      return;
    }

    //
    // check the type of the search
    //
    if(format.equals("RAW")) {
      rawFormat = true;
    } else {
      rawFormat = false;
    }

    if(scope.equals("LOCAL")) {
      remote = false;
    } else {
      remote = true;
    }

    // params is rebuilt from scratch in the fixed order that buildQuery and writeHtml index into,
    // so any change to this order must be matched there.
    params.removeAllElements();

    if(terms == null) {
      String temp1 = "NULL";
      params.addElement(null);
    } else {
      params.addElement(terms);
    }

    // nosort defaults to "FALSE"; buildQuery adds the NOSORT flag only for the exact value "TRUE".
    if(nosort == null) nosort = "FALSE";
    params.addElement(nosort);

    params.addElement(format);
    params.addElement(scope);
    params.addElement(method);

    if(userfields == null) {
      userfields = "";
    }

    params.addElement(userfields);

    if(max == null) max = "";
    params.addElement(max);

    if(first == null) first = "";
    params.addElement(first);

    if(queries == null)
      queries = "";
    params.addElement(queries);
  }

  /**
   * Builds the command header from params entries 4, 2 and 3 (method, format, scope), then adds
   * optional flags. For example, method M, format RAW, scope LOCAL, userfields x, nosort TRUE, max
   * 10 and an empty first give "NRSP/1.0 M RAW LOCAL USERFIELDS NOSORT MAX=10 QUERY " followed by
   * the queries. params must already hold all nine entries, or elementAt throws.
   */
  public String buildQuery(String searchQuery)  throws ArrayIndexOutOfBoundsException {
    String terms = null;
    // "NRSP/1.0 " + method + " " + format + " " + scope + " "
    String searchString = "NRSP/1.0 " + ((String)params.elementAt(4)).trim() + " " + ((String)params.elementAt(2)).trim() + " " + ((String)params.elementAt(3)).trim() + " ";

    if (!((String)params.elementAt(5)).trim().equals("")) { // user fields
      searchString += "USERFIELDS ";
    }

    if(((String)params.elementAt(1)).trim().equals("TRUE")) {
      searchString += "NOSORT ";
    }

    String max = ((String)params.elementAt(6)).trim();

    if(!max.equals("")) {
      searchString += "MAX=" + max + " ";
    }

    String first = ((String)params.elementAt(7)).trim();
    if(!first.equals("")) {
      searchString += "FIRST=" + first + " ";
    }

    String queries = (String)params.elementAt(8);
    String _andd = "";
    // This is a reference comparison; it holds for the "" literal that handleRequest starts with.
    // With no free-text query the field queries are used as they stand; otherwise non-empty field
    // queries are joined to it with " & ", e.g. "q1" and "cat" give "QUERY q1 & cat".
    if(searchQuery == "") {
      if (queries.equals(null))
        queries = "";
      else
        queries = queries;
    } else {
      if (queries.equals("")) {
        queries = "";
      } else {
        queries += " & ";
      }
    }

    System.out.println("Query is:  " + searchString + "QUERY " + queries + searchQuery.toLowerCase());
    return searchString + "QUERY " + queries + searchQuery.toLowerCase();
  }

  /**
   * Splits the engine's reply into lines and scans them: "END" stops the scan, a "NRSP/1.0" line
   * containing "OK" anywhere marks success, and lines with known labels are collected for
   * writeHtml. Once lines is cleared, later elementAt calls throw and are caught, so line keeps
   * the header value, each remaining pass repeats the failure branch, and goodResult stays false.
   */
  public void writeResponse(OutputStream _outputStream,byte[] bytes) throws IOException {
    String line = null;
    Vector lines = new Vector();
    Vector results = new Vector();

    boolean goodResult = false;
    PrintStream ps = new PrintStream(_outputStream);
    splitLines(lines, bytes);

    int count = lines.size();

    for (int i=0; i < count; i++) {
      try {

        line = (String)lines.elementAt(i);
      } catch(java.lang.ArrayIndexOutOfBoundsException ae) {
      }
      if (line.equals("END")) {
        break;
      } else if(line.startsWith("NRSP/1.0")) {
        if(line.indexOf("OK",0)!=-1) {
          goodResult = true;
        } else{
          lines.removeAllElements();
          goodResult = false;
        }
      } else { // starts with label
        // Matching is by prefix, so any line that starts with one of these labels is kept after
        // trimming; a line that trims to exactly "USERFIELD" is dropped, which lets writeHtml take
        // a substring after that label.
        if((line.startsWith("SERVER") || line.startsWith("URL") ||
            line.startsWith("CONTENT") || line.startsWith("TITLE") ||
            line.startsWith("FREQ") || line.startsWith("HITS") ||
            line.startsWith("TERM")|| line.startsWith("USERFIELD")) &&
            !line.trim().equals("USERFIELD")) {
          results.addElement((line.trim()));
        }
      }
    }

    if(goodResult) {
      System.out.println("The response is valid !!");
       // The HTTP header is written only for LOCAL scope and a formatType other than "RAW"; its
       // address comes from QueryParser.getUrlFromLines applied to the kept result lines.
       if (scope.equals("LOCAL") && !formatType.equals("RAW")) {
         current = QueryParser.getUrlFromLines(results);
         ps.write(HttpUtil.responseHeader("text/html", 0, current));
       }
      writeHtml(ps, results);
    } else {
      System.out.println("The response is invalid !!");
      new InvalidResponsePage(ps);
    }
  }

  /**
   * Accepts "\n", "\r" or "\r\n" as a line end. After a '\r', the next byte is read and, if it is
   * not '\n', pushed back so it starts the next line; "a\r\nb\rc\n" gives "a", "b" and "c". Text
   * after the last line end is not added.
   */
  public void splitLines(Vector lines, byte[] bytes) throws IOException {
    int ch;
    StringBuffer line = new StringBuffer(100);
    PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream
                                                       (bytes));
    // Lines end with '\n', '\r' or "\r\n"
    while (((ch = in.read()) >= 0)) {
      if ((ch == '\n') || (ch == '\r')) {
        if (ch == '\r') {
          // A '\r' at the very end of the bytes still completes the current line before returning.
          if ((ch = in.read()) == -1) {
            lines.addElement(line.toString());
            return;
          } else {
            if (ch != '\n') {
              in.unread(ch);
            }
          }
        }
        lines.addElement(line.toString());
        line = null;
        line = new StringBuffer(100);
      } else {
        line.append((char)ch);
      }
    }
  }

  // Writes an HTML page for the search results in 'results'.
  public void writeHtml(PrintStream ps, Vector results) throws IOException {
    int count = 0;
    String input = "";
    String temp = null, freq = null, hits = null;
    String frequency = null,  ranking = null, url = null,size = null;
    PrintStream out = null;
    String searchString2 = "";
    String a, msg = "";
    boolean totalFrequencyPrinted = false;
    int termsSeen = 0;

    try {
      // LIST mode makes SERVER lines in raw local output print a server heading; the first TERM
      // line switches it off again.
      listMode = ((String)params.elementAt(4)).equals("LIST");

      System.out.println
          ("***********************************************************************");

      int resultCount = 0;
      for (int g = 0; g < results.size(); g++) {
        resultCount ++;
      }
      // resultCount always equals results.size(). The page header is written for two or more
      // result lines, and NoResultsPage is used only for fewer than two.
      if(resultCount>=2) {


      // Raw pages and non-raw cascade pages get opening markup with a table here; no opening
      // markup is written for non-raw local pages.
      if(rawFormat) {
         ps.println("<html>");
         ps.println("<head><title>Examplesoft's NetResults - Search</title></head>");
         ps.println
             ("<BODY BGCOLOR=\"#FFFFFF\"Link=\"#000080\"vlink=\"#0080C0\">");
         ps.println("<CENTER>");
         ps.println("<IMG SRC=\"http://localhost:6016/raw.gif\"ALT=\"Search Results of Raw format\"ALIGN=top WIDTH=359 HEIGHT=41><BR>");
         ps.println("<BR><BR>");
         ps.println("</CENTER>");
         ps.println("<center>");
         ps.println("<TABLE BORDER=0 CELLPADDING=20><tr><td>");
         ps.println("<FONT SIZE=-1 FACE=\"Helvetica,Arial\">");
      } else {
        if (scope.equals("CASCADE")) {
          ps.println("<html>");
          ps.println("<head><title>Examplesoft's NetResults - Search</title></head>");
          ps.println
              ("<BODY BGCOLOR=\"#FFFFFF\"Link=\"#000080\"vlink=\"#0080C0\">");
          ps.println("<CENTER>");
          ps.println("<IMG SRC=\"http://localhost:6016/cascade.gif\"ALT=\"Search Results of Cascade format\"ALIGN=top WIDTH=359 HEIGHT=41><BR>");
          ps.println("<BR><BR>");
          ps.println("</CENTER>");
          ps.println("<center>");
          ps.println("<TABLE BORDER=0 CELLPADDING=20><tr><td>");
          ps.println("<FONT SIZE=-1 FACE=\"Helvetica,Arial\">");

        }
      }
      }

      // With fewer than two lines NoResultsPage is written, but the loop below still runs over any
      // single line and the closing markup is written too.
      if (resultCount<2) {
        new NoResultsPage(ps);
      }

      // Each result line is split on whitespace into fields; a line with too few tokens for its
      // label, such as a bare "FREQ", throws ArrayIndexOutOfBoundsException, which skips only that
      // line.
      for(int i = 0; i < results.size(); i++) {
        try {
        fields.removeAllElements();
        String l = (String)results.elementAt(i);
        StringTokenizer st = new StringTokenizer(l);
        while (st.hasMoreTokens()) {
          String word = st.nextToken();
          fields.addElement(word);

        }
        if(rawFormat) {
          // In raw cascade output, a SERVER line naming localhost gets the plain heading and any
          // other server is named; URL lines carry the frequency in token 1 and the address in
          // token 2.
          if (scope.equals("CASCADE")) {
            if(((String)fields.elementAt(0)).equals("SERVER")) {
              if (((String)fields.elementAt(1)).equalsIgnoreCase("localhost")) {
                ps.println("<h4> <FONT COLOR=RED>CD</FONT><FONT COLOR=004080> Search Results:</FONT></h4>");
              } else {
                ps.println("<h4> <FONT COLOR=RED>Cascaded</FONT><FONT COLOR=004080> Search Results: Server->  " +
                           escapeHtml((String)fields.elementAt(1)) + "</FONT></h4>");
              }
            }

            if(((String)fields.elementAt(0)).equals("FREQ")) {
              temp = (String)fields.elementAt(1);
              ps.println("Total frequency: " + escapeHtml(temp) + "</br>");
            }

            if(((String)fields.elementAt(0)).equals("URL")) {
              current = (String)fields.elementAt(2);
              frequency = (String)fields.elementAt(1);
              ps.println("Frequency: " + escapeHtml(frequency) + "\n");
              ps.println("Url: <a href=\"" + escapeHtml(current) + "\"" + ">" + escapeHtml(current) +
                         "</a></br>");
            }

          }

          // Raw local URL lines are laid out as URL, frequency, address, size, read from tokens 1
          // to 3.
          if (scope.equals("LOCAL")) {
            if(((String)fields.elementAt(0)).equals("SERVER") && listMode) {
              ps.println("<h4> <FONT COLOR=RED>Search Results: Server->  " +
                         escapeHtml((String)fields.elementAt(1)) + "</FONT></h4>");
            }

            if(((String)fields.elementAt(0)).equals("FREQ")) {
              temp = (String)fields.elementAt(1);
              ps.println("<B>Total frequency: </B>" + escapeHtml(temp));
              ps.println("<br>");
            }

            if(((String)fields.elementAt(0)).equals("HITS")) {
              if ((hits = (String)fields.elementAt(2)) != null) {
                ps.println("<B>Hits: </B>" + escapeHtml(hits));
                ps.println("<br>");
              }
            }

            if(((String)fields.elementAt(0)).equals("URL")) {
              ranking = (String)fields.elementAt(1);
              ps.println("<HR><B>Freq: </B>" + escapeHtml(ranking));
              ps.println("<br>");

              size = (String)fields.elementAt(3);
              ps.println("<B>Size: </B>" + escapeHtml(size));
              ps.println("<br>");

              current = (String)fields.elementAt(2);
              ps.println("<B>Url: </B><a href=\"" + escapeHtml(current) + "\"" + ">" +
                         escapeHtml(current) + "</a>");
              ps.println("<br>");
            }

            if(((String)fields.elementAt(0)).equals("CONTENT")) {
              // The text is everything after the label and one separator character, which keeps
              // inner spacing that tokenizing would lose; "CONTENT two  words" gives "two  words",
              // and a bare label gives "".
              a = l.length() > "CONTENT".length() ? l.substring("CONTENT".length() + 1) : "";
              ps.println("<B>Content: </B>" + escapeHtml(a));
              ps.println("<br>");
            }

            // The title links to current, the address from the most recent URL line, so a TITLE
            // line is expected to follow its URL line.
            if(((String)fields.elementAt(0)).equals("TITLE")) {
              a = l.length() > "TITLE".length() ? l.substring("TITLE".length() + 1) : "";
              ps.println("<B>Title: </B><B><a href=\"" + escapeHtml(current) + "\"" + ">" +
                         escapeHtml(a) + "</a></B>");
              ps.println("<br><br>");
            }

            if(((String)fields.elementAt(0)).equals("USERFIELD")) {
              a = l.substring("USERFIELD".length() + 1);
              ps.println("<B>User field: </B>" + escapeHtml(a));
              ps.println("<br><br>");
            }

            // Only the first 20000 TERM lines are printed, though counting continues; the heading
            // is printed once, before the first term.
            if (((String)fields.elementAt(0)).equals("TERM")) {
              listMode = false;
              if (++termsSeen > 20000)
                continue;

              a = (String)fields.elementAt(1);
              if (termsSeen == 1)
                ps.println("<B>Term(s):</B><BR>");
              ps.println(escapeHtml(a) + " ");
              ps.println("<BR>");
            }
          }

        } else {
          // The first SERVER line gets the heading without a name and every later one is named;
          // count is local, so it starts at zero on each call.
          if(((String)fields.elementAt(0)).equals("SERVER")) {
            if (++count == 1) {
              ps.println("<h4> <FONT COLOR=RED>CD</FONT><FONT COLOR=004080> Search Results:</FONT></h4>");
            } else {
              ps.println("<h4> <FONT COLOR=RED>Cascaded</FONT><FONT COLOR=004080> Search Results: Server->  " +
                         escapeHtml((String)fields.elementAt(1)) + "</FONT></h4>");
            }
          }

          if(((String)fields.elementAt(0)).equals("FREQ")) {
            frequency = (String)fields.elementAt(1);
            ps.println("Total frequency: " + escapeHtml(frequency));
          }
          // In non-raw output a URL line is printed only for CASCADE scope; for any other scope it
          // just updates current.
          if(((String)fields.elementAt(0)).equals("URL")) {
            current = (String)fields.elementAt(2);
            if (scope.equals("CASCADE")) {
              if (hits != null)
                ps.println("Hits: " + escapeHtml(hits));
              ps.println("Url: <a href=\"" + escapeHtml(current) + "\"" + ">" + escapeHtml(current) + "</a>");
            }
          }
        }
        } catch(ArrayIndexOutOfBoundsException abie) {
          System.out.println("Result line skipped, too few tokens: " + results.elementAt(i));
        }
      }

      // Closing markup is written in every case that reaches here; closing ps also closes the
      // caller's output stream it wraps.
      ps.println("</FONT>");
      ps.println("</td></tr></TABLE>");
      ps.println("</CENTER>");
      ps.println("<HR>");
      ps.println("<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
      ps.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with "+"<FONT SIZE=3 COLOR=\"004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.product-site.example\"><B>NetResults.</B></A></FONT>");
      ps.println("</FONT><BR>");
      ps.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\"><BR>Examplesoft Software");
      ps.println
          ("<BR>Inc. &copy;1998<BR>");
      ps.println("<FONT SIZE=3><B>......................</B></FONT>");
      ps.println("</FONT></TD></TR></TABLE></CENTER>");
      ps.println("</body></html>");
      ps.flush();
    ps.close();


    } catch(ArrayIndexOutOfBoundsException abie) {}
    catch(NoSuchElementException abie) {}
  }

  // Converts the query into a proper form query
  public static String convertQuery(String query) {
    // Maps each space-separated word, ignoring case, to a query symbol: and, plus, +, with and &
    // become &; or, else and | become |; not, without and ! become !; ^ is kept; near, by and ~
    // only set the near flag. Any other word is quoted and counted, so "cats AND dogs" becomes '
    // "cats" & "dogs"' with a leading space.
    int errornum = 0;
    StringTokenizer st = null;
    int termCount = 0;

    st = new StringTokenizer(query.trim()," ");
    String returnquery = new String();

    String preparequery = new String();
    String tempquery = new String();
    int ncmdflag = 0;
    String tempstring = new String();
    String word;

    while(st.hasMoreTokens()) {
      word = st.nextToken();
      // The non-short-circuit | evaluates every comparison, which gives the same result as ||
      // here.
      if(word.equalsIgnoreCase("and") | word.equalsIgnoreCase("plus") |
         word.equalsIgnoreCase("+") | word.equalsIgnoreCase("with")) {
        preparequery += " &";
      } else if(word.equalsIgnoreCase("or")  | word.equalsIgnoreCase("else") ) {
        preparequery += " |";
      } else if(word.equalsIgnoreCase("not") | word.equalsIgnoreCase("without")) {
        preparequery += " !";
      } else if(word.equalsIgnoreCase("near") | word.equalsIgnoreCase("by")) {
        ncmdflag = 1;
      } else if (word.equalsIgnoreCase("&")) {
        preparequery += " &";
      } else if (word.equalsIgnoreCase("|")) {
        preparequery += " |";
      } else if (word.equalsIgnoreCase("!")) {
        preparequery += " !";
      } else if (word.equalsIgnoreCase("~")) {
        ncmdflag = 1;
      } else if (word.equalsIgnoreCase("^")) {
        preparequery += " ^";
      } else {//its a word therefore insert quotes around it
        preparequery += " " + "\"" + word + "\"";
        termCount ++;
      }
    }

    // A second pass checks the form: a leading &, |, ! or ^ sets errornum to -1, and a trailing !,
    // & or | sets it to -3; a trailing ^ passes.
    st = new StringTokenizer(preparequery.trim(), " ");
    // Input made only of near-words such as "near" adds nothing to preparequery and is rejected
    // here.
    if (!st.hasMoreTokens())
      return null; // incorrect query
    String prev = st.nextToken();

    if(prev.equalsIgnoreCase("&") | prev.equalsIgnoreCase("|") |
       prev.equalsIgnoreCase("!") | prev.equalsIgnoreCase("^")) {
      errornum = -1;
    }

    // scan the remaining tokens; a repeated token does not clear an error already found
    while(st.hasMoreTokens()) {
      String prev2 = prev;
      prev = st.nextToken();

      if (prev.equals(prev2) && errornum != -1){
        errornum = 0;
      }

      tempquery += " " + "\"" + prev + "\"";
    }
    if (prev.equals("!") | prev.equals("&") | prev.equals("~") | prev.equals("|")) {
      errornum = -3;
    }

    // Several terms return preparequery with its leading space, or with "~" prefixed and trimmed
    // for a near search, e.g. "cats near dogs" gives '~ "cats" "dogs"'. A single term has its
    // leading space stripped, so "cats" gives '"cats"'.
    if (errornum == 0) { // query is in good form
      if (termCount > 1) {
        if (ncmdflag == 1) { // near search
          return ("~" + preparequery).trim();
        } else return preparequery;
      } else if (termCount == 1) {
        return preparequery.substring(1).trim(); // always starts with space
      } else {
        System.out.println("bogus null ... errornum = " + errornum);
        return null; // incorrect query
      }
    } else {
      System.out.println("Errornum = " + errornum);
      return null; // incorrect query
    }
  }

  // Encodes text for inclusion in HTML content or a quoted attribute.
  private static String escapeHtml(String s) {
    // A null input returns null, which string concatenation in writeHtml then prints as "null".
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // Both quote characters are encoded, so the result can sit inside either kind of quoted
        // attribute. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private String servletName() {
    return "NRServlet";
  }
}
