/*
 * Turns a form-encoded query string into a search command, runs it through a SearchInterface whose
 * output is caught in memory, and renders the caught response lines as an HTML results page.
 * handleRequest drives the flow: parseParams fills the positional queryParams list and the
 * rawFormat, remote and scope fields, convertQuery rewrites the free-text terms into quoted terms
 * and operators, and buildQuery puts the command header in front. sendResults then splits the
 * caught bytes into lines, keeps the result lines and passes them to writeResults. The fields are
 * rewritten on each request, so parseParams must run before buildQuery and writeResults;
 * currentUrl is static and so shared by all instances.
 */
package itm.nr.httpd;

import itm.nr.search.$83;
import itm.nr.search.SearchInterface;
import itm.nr.util.$147;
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

/*
 * Handles search requests: parses the form parameters, runs the query
 * and writes the results page.
 */
public class SearchHandler {
  /**
   * Positional parameter list built by parseParams, nine entries laid out as listed there; it is
   * emptied when a required field is missing, which makes handleRequest return at once.
   */
  private Vector queryParams = new Vector();
  /**
   * True only when the format parameter is exactly "RAW"; it picks the raw branch in writeResults.
   */
  private boolean rawFormat = false;
  /**
   * False only when the scope parameter is exactly "LOCAL"; any other scope value sets it.
   */
  private boolean remote = false;
  private SearchInterface searchInterface;
  /**
   * Buffer that collects everything searchInterface prints; handleRequest resets it before and
   * after each query so it holds one response.
   */
  private ByteArrayOutputStream responseBytes;
  private PrintStream responseStream;
  private boolean ready = true;
  private int counter;
  
  /**
   * Static, so it is shared across all handlers; it holds the last URL written by writeResults or
   * the value $209.$698 returned in sendResults.
   */
  public static String currentUrl = "";
  
	private String format = "";
	private String scope = "";
	private File htmlFile;
	private boolean listMode = false;
	String homeDir;
  /**
   * Per-line token list that writeResults clears and refills for every result line; index 0 is the
   * line's keyword.
   */
  Vector tokens = new Vector();
  
  // level 2 off, levels 1 and 0 on, all sent to destination 2
  private void configureLogging(){
  	// Applied at construction and again after every searchInterface.process call in handleRequest.
  	Log.setEnabled(2, false);
	Log.setDestination(2, 2);
	Log.setEnabled(1, true);
	Log.setDestination(1, 2);
	Log.setEnabled(0, true);
	Log.setDestination(0, 2);
  }

  public SearchHandler() {
	try{
  		// If $147.$422 throws, homeDir stays null and string concatenation makes the path
  		// "null/Simple.html".
  		homeDir = $147.$422();
  	}catch (IOException e){
		e.printStackTrace();
  	}
	htmlFile = new File(homeDir + "/" + "Simple.html");

    // set up a stream for trapping the response of searchInterface
    responseBytes = new ByteArrayOutputStream();
    // Autoflush is on, so each println from searchInterface reaches responseBytes at once.
    responseStream = new PrintStream(responseBytes, true);

    // create a searchInterface for this thread
    try {
      // If this constructor throws, searchInterface stays null and configureLogging is skipped;
      // the later process call then throws NullPointerException, which the generic catch in
      // handleRequest turns into a $201.
      searchInterface = new SearchInterface(responseStream);
	configureLogging();
	  
    } catch (IOException e) {
	System.out.println ("init(): unable to create a SearchInterface object");
    }
  }

  /*
   * handle a client request
   */
  public void handleRequest(String query, OutputStream out) throws IOException, NullPointerException{
  	PrintStream printer = new PrintStream (out);

  	// An empty queryParams means parseParams found format, method or scope missing and already
  	// wrote its own $1 response to the printer.
  	parseParams(query, printer);
  	if (queryParams.isEmpty()) return;
  	
  	
  	String tmp = null;

	try{
		// Entry 0 is null when no terms field was sent; '+' becomes a space because form encoding
		// sends spaces as '+'.
		tmp = (String)queryParams.elementAt(0);
  	if(tmp!=null)
		tmp = tmp.replace('+', ' ');
	}catch(ArrayIndexOutOfBoundsException e){}


    String mmquery = "";
    if(tmp!=null){
      StringTokenizer s = new StringTokenizer(tmp);
        try{
          // Entry 4 is the method. Non-FUZZY text goes through convertQuery unless it is empty or
          // starts with whitespace, in which case mmquery stays "". FUZZY text is wrapped in
          // quotes as it is. Example: "cat and dog" converts to a string holding "cat" & "dog".
          if (!((String)queryParams.elementAt(4)).equals("FUZZY")) {
			if(tmp.length() > 0 && !Character.isSpace(tmp.charAt(0))){
				mmquery = convertQuery(tmp.trim());
			}
		}else {
			mmquery = "\"" + tmp + "\"";
		}
        }catch (NullPointerException en){
        	System.out.println("NullPoiterException !!");
        	en.printStackTrace();
        }
	
    }

  	// mmquery becomes null only when convertQuery rejected the terms; that case builds a $134 on
  	// the printer.
  	if(mmquery != null){
		
		// Needs parseParams to have filled all nine entries; otherwise elementAt throws, outside
		// the try below.
		mmquery = buildQuery(mmquery);
		StringTokenizer st = new StringTokenizer(mmquery);
		Vector tokens = new Vector();
		while (st.hasMoreTokens())
			tokens.addElement (st.nextToken());
		
		try{
			// A false result from $223 only prints a message; the query is still processed.
			if (!(new $83 (mmquery)).$223()){
				System.out.println("The syntax is incorrect !!!");
			}

				// Clearing the buffer first keeps output from an earlier request out of this
				// result; the second reset below leaves it empty for the next one.
				responseBytes.reset();
				searchInterface.process(mmquery);
				configureLogging();
	
		byte[] results = responseBytes.toByteArray();
		responseBytes.reset();
		sendResults(out, results);
		return;
			
		}catch(UnknownHostException ht){
			ht.printStackTrace();
			$201 pr = new $201(printer);
			return;
		} catch (IOException io){
			   System.out.println("IOException ... maybe unsupported command!!");
			   $201 pr = new $201(printer);
			   return;
		} catch(Exception nue){
			$201 pr = new $201(printer);
			this.tokens.removeAllElements();
			System.out.println ("Exception ... maybe unsupported command!!");
			return;
		}
	}else{
		$134 pr = new $134(printer);
	}
 }
    
  //parse paramenters
  public void parseParams(String queryStr, PrintStream printer){
  String query = null,
	  	nosort = null,
	  	rScope = null,
	  	fuzzy  = null,
		userFormat = null,
		userFields = null,
		max = null,
		first = null;

  // The two returned vectors are used as parallel lists, names in [0] and values in [1], matched
  // by index.
  Vector varsAndValuesVector[] = $209.$699 (queryStr);
	Vector vars = varsAndValuesVector[0];
	Vector vals = varsAndValuesVector[1];


//get terms
	  	if(vars.contains("terms")){
			int ind = vars.indexOf("terms");
			query = ((String)vals.elementAt(ind)).trim();
			vars.removeElementAt (ind);
			vals.removeElementAt (ind);
	  	}


//fuzzy or simple
	if(vars.contains("method")){
		int ind = vars.indexOf("method");
		fuzzy = (String)vals.elementAt(ind);
		fuzzy = fuzzy.trim();
		vars.removeElementAt (ind);
		vals.removeElementAt (ind);
	}
	
		
//get format
	if(vars.contains("format")){
		int ind = vars.indexOf("format");
		userFormat = (String)vals.elementAt(ind);
		userFormat = userFormat.trim();
		vars.removeElementAt (ind);
		vals.removeElementAt (ind);
	}
		
//get scope
	if(vars.contains("scope")){
		int ind = vars.indexOf("scope");
		rScope = (String)vals.elementAt(ind);
		rScope = rScope.trim();
		// Stored in the field because sendResults and writeResults branch on scope.
		this.scope = rScope;
		
		vars.removeElementAt (ind);
		vals.removeElementAt (ind);
	}


//get nosort
	if(vars.contains("nosort")){
		int ind = vars.indexOf("nosort");
		nosort = (String)vals.elementAt(ind);
		nosort = nosort.trim();
		vars.removeElementAt (ind);
		vals.removeElementAt (ind);
	}


//get userfields
	if(vars.contains("userfields")){
		int ind = vars.indexOf("userfields");
		userFields = (String)vals.elementAt(ind);
		userFields = userFields.trim();
		vars.removeElementAt (ind);
		vals.removeElementAt (ind);
	}

//get max and first
	if(vars.contains("max")){
		int ind = vars.indexOf("max");
		max = ((String)vals.elementAt(ind)).trim();
		vars.removeElementAt (ind);
		vals.removeElementAt (ind);
	}
	if(vars.contains("first")){
		int ind = vars.indexOf("first");
		first = ((String)vals.elementAt(ind)).trim();
		vars.removeElementAt (ind);
		vals.removeElementAt (ind);
	}
		
//get parsed terms from the remaining fields
	   String ret 			= "";
	   String onceTime 	= "";
	   String term 		= "";
  	   String freeformTerms = "";
	   String html_form		= "";



	   String recallStr = "";
	   if ((vars.size() > 0) && (vals.size() > 0))
	   for (int i= 0; i < vars.size() && i < vals.size() ; i++ ){
	   	onceTime = ((String)vals.elementAt(i)).replace('+', ' ');
	   	// A value that is empty, starts with whitespace or does not convert adds no field query.
	   	String converted = (!onceTime.equals("") && !Character.isSpace(onceTime.charAt(0))) ? convertQuery(onceTime) : null;
	   	if (converted == null) continue;
	   	term = converted.trim();
		html_form = (String)vars.elementAt(i);
	
	   	String out = $209.$700 (((String)vars.elementAt(i)) + "=", term);
 	   	
 	   	onceTime = out ;
	  	ret +=   onceTime + " & ";
	   }


		// Cuts at the last '&', which is the trailing separator, and lowercases the whole string.
		// Example: "A & B & " becomes "a & b".
		if(!ret.equals("")) recallStr = ret.substring(0, ret.lastIndexOf("&")).trim().toLowerCase();
		else recallStr = null;

	// Format, method and scope are all required. Without them a $1 is written and queryParams is
	// cleared, which handleRequest treats as nothing to do.
	if ((userFormat == null) || (fuzzy == null) || (rScope == null)) {
		$1 pr = new $1(printer);
		queryParams.removeAllElements();
		return;
	}
		
	if (userFormat.equals("RAW")) rawFormat = true;
	else rawFormat = false;
  
	if (rScope.equals("LOCAL")) remote = false;
	else remote = true;
		
	 queryParams.removeAllElements();
	 // A missing terms field is stored as null at entry 0, which handleRequest checks before
	 // converting.
	 if(query==null){
		  query = "NULL";
		  queryParams.addElement (null);
	  }else{
		  queryParams.addElement (query);
	  }
	  /*	**********	for basic query	********
		  0. Query term
		  1. Sort
		  2. Format
		  3. Scope
		  4. Query Method
		  5. User fields						user defined
		  6. Max. number of search results to return from one search server
		  7. Number of the first search result to return from one search server
		  8. Remaining form fields converted to query terms
	   ******************************************************/

	  if(nosort==null) nosort = "FALSE";
	  // Optional entries get defaults ("FALSE" or "") so buildQuery can trim and compare them
	  // without null checks.
	  queryParams.addElement (nosort);
		  
	  
	  queryParams.addElement (userFormat);
	  queryParams.addElement (rScope);
	  queryParams.addElement (fuzzy);
	  
	  if (userFields == null) userFields = "";
	  queryParams.addElement (userFields);
		  
	  if (max == null) max = "";
	  queryParams.addElement (max);
		  
	  if (first == null) first = "";
	  queryParams.addElement (first);
		  
  	  if(recallStr == null) recallStr = "";
	  queryParams.addElement(recallStr);
 }

 /**
  * Builds the NRSP query command from the parsed parameters.
  */
 public String buildQuery (String query) throws ArrayIndexOutOfBoundsException{
  	  String queryCommand = null;
	  queryCommand = "NRSP/1.0 ";	  
	  queryCommand += (((String)queryParams.elementAt(4)).trim() + " " + ((String)queryParams.elementAt(2)).trim() + " " + ((String)queryParams.elementAt(3)).trim() + " ");
	  // Only the presence of user fields is sent, as a keyword; their value is not added.
	  if(!((String)queryParams.elementAt(5)).trim().equals(""))
		queryCommand += "USERFIELDS ";
	  // NOSORT is added only for the exact text "TRUE", since the comparison is case-sensitive.
	  if(((String)queryParams.elementAt(1)).trim().equals("TRUE"))
		queryCommand += "NOSORT ";

	  String element = ((String)queryParams.elementAt(6)).trim();
	  if(!element.equals("")){
		queryCommand += "MAX=" + element + " ";
	  }
	  element = ((String)queryParams.elementAt(7)).trim();
	  if(!element.equals("")){
		queryCommand += "FIRST=" + element + " ";
	  }
	  String rStr = (String)queryParams.elementAt(8);
	  String newRstr = "";

	  // With both parts present they are joined as "recall & query". With an empty query the
	  // recall terms stand alone. Only the query part is lowercased here.
	  if (!query.equals("")){
		if (!rStr.equals("")){
			newRstr = rStr + " & ";
		}
	 }else 
			if (!rStr.equals(null))
				newRstr = rStr;
	  System.out.println ("Query is:  " + queryCommand + "QUERY " + newRstr + query.toLowerCase());

	 return queryCommand + "QUERY " + newRstr + query.toLowerCase();


 }


 /* send results
  */
 public void sendResults(OutputStream out, byte[] results) throws IOException{
  	String s = null;
	// Vector to store responses
	Vector v = new Vector();
	Vector validVct = new Vector();
	boolean valid = false;
	PrintStream ps = new PrintStream (out);
		// v receives one string per line of the caught response.
		splitLines (v, results);

	  // look for the responses in the vector
	  int size = v.size();
	  // A status line without "OK" clears v. The remaining iterations then hit the catch, keep s
	  // at that status line and so keep valid false.
	  for(int i=0; i < size; i++) {
		try{
			s = (String)v.elementAt(i);
		}catch(ArrayIndexOutOfBoundsException ex){}
		// "END" stops the scan; any lines after it are ignored.
		if(s.equals("END")) break;
		else
		if(s.startsWith("NRSP/1.0")){
			//check if valid
			if(s.indexOf("OK", 0)!=-1) valid = true;
			else{
				v.removeAllElements();
				valid = false;
			}

		}else{
			// Only lines with these prefixes are kept, trimmed. A line that is just "USERFIELD"
			// with nothing after it is dropped.
			if((s.startsWith("SERVER")||s.startsWith("URL")||s.startsWith("CONTENT")||s.startsWith("TITLE")||s.startsWith("FREQ")||s.startsWith("HITS")||s.startsWith("TERM")||s.startsWith("USERFIELD"))&&!s.trim().equals("USERFIELD")){
				validVct.addElement (s.trim());
			}
		}
	}
	if(valid){
	   System.out.println ("The response is valid !!");
	   // For LOCAL scope, the bytes from $76.$198 with "text/html" are written before the page,
	   // and $209.$698's result from the kept lines is stored in currentUrl.
	   if(scope.equals("LOCAL") && !format.equals("RAW")){
		currentUrl = $209.$698 (validVct);
	   	ps.write($76.$198("text/html", 0, currentUrl));
	   }
	   writeResults(ps, validVct);
	}
	else{
	   System.out.println ("The response is invalid !!");
	   // If no status line with "OK" was seen, a $126 is built on the stream instead of a page.
	   $126 pr = new $126(ps);
	}

 }


  /*
   Split streams into lines
  */
  public void splitLines (Vector v, byte[] bytes) throws IOException{
	  StringBuffer currentLine = new StringBuffer(100);
	  
	  int nextByte;
	  PushbackInputStream is = new PushbackInputStream (new ByteArrayInputStream(bytes));
	  
	  
	  // read input until we hit a CR or LF.
	  // this is bit tricky since lines can be terminated by a CR, an
	  // LF or a CRLF pair
	  while ((nextByte = is.read()) >= 0){
			if (nextByte == '\n' || nextByte == '\r') {
				if (nextByte == '\r') {
					// this is a CR, look ahead for a following LF
					nextByte = is.read();					
					if (nextByte == -1){
						v.addElement(currentLine.toString());
						return;
					}
					// A byte after CR that is not LF is pushed back so it starts the next line.
					if (nextByte != '\n') is.unread(nextByte);					
				}	
				v.addElement(currentLine.toString());
				currentLine = null;
				currentLine = new StringBuffer(100);
			} else
				currentLine.append((char) nextByte);
		}

  }



  public void writeResults(PrintStream os, Vector inputV) throws IOException{
	  Vector responses = inputV;
	  String response = null;
	  String hitsStr = null;
	  String linkUrl = null;
  
	  int count = 0;
	  
	  try{
		  // True only for the method "LIST". It gates SERVER headings in raw LOCAL output, and the
		  // first TERM line switches it off for the rest.
		  listMode = ((String)queryParams.elementAt(4)).equals("LIST");

			System.out.println("***********************************************************************");
			
		  // loopV ends equal to the number of kept lines.
		  int loopV = 0;
			for(int i = 0; i < responses.size(); i++) {	//check validity, firstly
				loopV ++;
			}	
			// The page header is written for 2 or more lines. Fewer than 2 produce the $245 page.
			if(loopV >= 2){
				if (rawFormat){
					os.println("<html>");
					os.println("<head><title>Examplesoft's NetResults - Search</title></head>");
					os.println("<BODY BGCOLOR=\"#FFFFFF\"Link=\"#000080\"vlink=\"#0080C0\">");
					os.println("<CENTER>");
					os.println("<IMG SRC=\"http://localhost:6016/raw.gif\"" + "ALT=\"Search Results of Raw format\"" + "ALIGN=top WIDTH=359 HEIGHT=41><BR>");
					os.println("<BR><BR>");
					os.println("</CENTER>");
					os.println("<center>");
					os.println("<TABLE BORDER=0 CELLPADDING=20><tr><td>");
					os.println("<FONT SIZE=-1 FACE=\"Helvetica,Arial\">");						
				}else if(scope.equals("CASCADE")){
					os.println("<html>");
					os.println("<head><title>Examplesoft's NetResults - Search</title></head>");
					os.println("<BODY BGCOLOR=\"#FFFFFF\"Link=\"#000080\"vlink=\"#0080C0\">");
					os.println("<CENTER>");
					os.println("<IMG SRC=\"http://localhost:6016/cascade.gif\"" + "ALT=\"Search Results of Cascade format\"" + "ALIGN=top WIDTH=359 HEIGHT=41><BR>");
					os.println("<BR><BR>");
					os.println("</CENTER>");
					os.println("<center>");
					os.println("<TABLE BORDER=0 CELLPADDING=20><tr><td>");
					os.println("<FONT SIZE=-1 FACE=\"Helvetica,Arial\">");						
				}
			}
			
		  // With fewer than two lines, a $245 is built on the stream; the loop and the footer
		  // below still run.
		  if(loopV < 2){
			  $245 np = new $245(os);
		  }

		  // Fields are taken by position after splitting on whitespace. A URL line is read as
		  // keyword, frequency, URL, and in LOCAL also size. A line with too few tokens throws
		  // ArrayIndexOutOfBoundsException, which becomes IOException.
		  for(int i = 0; i < responses.size(); i++) {
			tokens.removeAllElements();
			response = (String)responses.elementAt(i);
			
			StringTokenizer tk = new StringTokenizer(response);
			while (tk.hasMoreTokens() ){
					String s1 = tk.nextToken();
					tokens.addElement( s1);
			}

		    if(rawFormat){
					
				if(scope.equals("CASCADE")){
					String freqStr;
					
			      	if (((String)tokens.elementAt(0)).equals("SERVER")){
						String serverStr = escapeHtml((String)tokens.elementAt(1));
						// A server named "localhost", in any case, gets the plain heading; other
						// servers are named in the heading.
						if (serverStr.equalsIgnoreCase("localhost"))
							os.println("<h4> <FONT COLOR=RED>CD</FONT><FONT COLOR=004080> Search Results:</FONT></h4>");
						else	
							os.println ("<h4> <FONT COLOR=RED>Cascaded</FONT><FONT COLOR=004080> Search Results: Server->  "+ serverStr + "</FONT></h4>");
					}
					if (((String)tokens.elementAt(0)).equals("FREQ")){
						String totalTerms = (String)tokens.elementAt(1);
						os.println("Total frequency: " + escapeHtml(totalTerms) + "</br>");
					}
					if (((String)tokens.elementAt(0)).equals("URL")){
						currentUrl = linkUrl = (String)tokens.elementAt(2);
						freqStr = (String)tokens.elementAt(1);
						os.println("Frequency: " + escapeHtml(freqStr) + "\n");	
						os.println("Url: <a href=\"" + escapeHtml(linkUrl) + "\"" + ">" + escapeHtml(linkUrl) + "</a></br>");
			  	  }
				}	  
								   
				if(scope.equals("LOCAL")){	
					String freqStr;
					
			      	if (((String)tokens.elementAt(0)).equals("SERVER") && listMode){
						String serverStr = escapeHtml((String)tokens.elementAt(1));
						os.println ("<h4> <FONT COLOR=RED>Search Results: Server->  "+ serverStr + "</FONT></h4>");
					}
					if (((String)tokens.elementAt(0)).equals("FREQ")){
						String totalTerms = (String)tokens.elementAt(1);
						os.println("<B>Total frequency: </B>" + escapeHtml(totalTerms));
						os.println("<br>");
					}
			  	  if (((String)tokens.elementAt(0)).equals("HITS")){
				  		hitsStr = (String)tokens.elementAt(2);
						if(hitsStr!=null){
							os.println("<B>Hits: </B>" + escapeHtml(hitsStr));
							os.println("<br>");
				  		}
				  }
				  if (((String)tokens.elementAt(0)).equals("URL")){
						freqStr = (String)tokens.elementAt(1);
						os.println ("<HR><B>Freq: </B>" + escapeHtml(freqStr));
						os.println("<br>");
						
						String sizeStr = (String)tokens.elementAt(3);
						os.println("<B>Size: </B>" + escapeHtml(sizeStr));
						os.println("<br>");
						
						currentUrl = linkUrl = (String)tokens.elementAt(2);
						os.println("<B>Url: </B>" + "<a href=\"" + escapeHtml(linkUrl) + "\"" + ">" + escapeHtml(linkUrl) + "</a>");
						os.println("<br>");
			  	  }
				  if (((String)tokens.elementAt(0)).equals("CONTENT")){
						String contentStr;
						// Offset 8 skips "CONTENT " (seven letters and a space); TITLE below uses
						// 6, and USERFIELD uses 10, by the same rule.
						contentStr = response.length() > 8 ? (String)response.substring(8) : "";
						os.println("<B>Content: </B>" + escapeHtml(contentStr));
						os.println("<br>");
			  	  }
			  	  if (((String)tokens.elementAt(0)).equals("TITLE")){
						String titleStr;
						titleStr = response.length() > 6 ? (String)response.substring(6) : "";
						// The title links to the URL from the latest URL line. If none came
						// before, linkUrl is null, escapeHtml returns null and the concatenation
						// prints "null".
						os.println("<B>Title: </B>" + "<B><a href=\"" + escapeHtml(linkUrl) + "\"" + ">" + escapeHtml(titleStr) + "</a></B>");
						os.println("<br><br>");
			  	  }
				  if (((String)tokens.elementAt(0)).equals("USERFIELD")){
						String userfieldStr;
						userfieldStr = (String)response.substring(10);
						os.println("<B>User field: </B>" + escapeHtml(userfieldStr));
						os.println("<br><br>");
			  	  }
				  if (((String)tokens.elementAt(0)).equals("TERM")){
					listMode = false;
					
					// Counts TERM lines. Only the first 20000 are printed, and the heading appears
					// once, at the first one.
					count ++;
					if (count <= 20000 ){
						String term = (String)tokens.elementAt(1);
						if (count == 1) os.println("<B>" + "Term(s):" + "</B>" +"<BR>");
		
						os.println (escapeHtml(term) + " ");
						os.println("<BR>");
					}
			  	}
			  }//scope==Local
		}else{//html format
			  	  if (((String)tokens.elementAt(0)).equals("SERVER")){
							// Raising i here makes the loop skip the line after each SERVER line.
							// i equals 1 only when SERVER was the first line, which gets the plain
							// heading.
							i++;
							if(i == 1) os.println ("<h4> <FONT COLOR=RED>CD</FONT><FONT COLOR=004080> Search Results:</FONT></h4>");
							else{
								String serverStr = escapeHtml((String)tokens.elementAt(1));
								os.println ("<h4> <FONT COLOR=RED>Cascaded</FONT><FONT COLOR=004080> Search Results: Server->  "+ serverStr + "</FONT></h4>");
							}
			  	  }

					if (((String)tokens.elementAt(0)).equals("FREQ")){
						String totalTerms = (String)tokens.elementAt(1);
						os.println("Total frequency: " + escapeHtml(totalTerms));
					}
					if (((String)tokens.elementAt(0)).equals("URL")){
						currentUrl = linkUrl = (String)tokens.elementAt(2);

						if (scope.equals ("CASCADE")){
							
							if(hitsStr!=null)
								os.println("Hits: " + escapeHtml(hitsStr));
							os.println("Url: <a href=\"" + escapeHtml(linkUrl) + "\"" + ">" + escapeHtml(linkUrl) + "</a>");
						}
			  	  }						
		      }
		}
		
	// The footer is written in every branch. Closing the PrintStream also closes the stream that
	// handleRequest passed in.
	os.println("</FONT>");
	os.println("</td></tr></TABLE>");
	os.println("</CENTER>");
	os.println("<HR>");
	os.println("<CENTER><BR><TABLE BORDER=0><TR><TD align=center>");
	os.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\">Thank you for searching with <FONT SIZE=3 COLOR=\"004080\" FACE=\"ARIAL,HELVETICA\"><A HREF=\"http://www.search-product.example\"><B>NetResults.</B></A></FONT>");
	os.println("</FONT><BR>");
	os.println("<FONT SIZE=2 COLOR=\"#000080\" FACE=\"ARIAL,HELVETICA\"><BR>Examplesoft Media" );
	os.println("<BR>Ltd. &copy;1998<BR>");
	os.println("<FONT SIZE=3><B>......................</B></FONT>");
	os.println("</FONT></TD></TR></TABLE></CENTER>");

	os.println("</body></html>");
	os.flush();
	os.close();
	
	  }catch(ArrayIndexOutOfBoundsException e){
		  throw new IOException("malformed result line");
	  }catch(NoSuchElementException ne){
		  throw new IOException("malformed result line");
	  }
  }

  /* Convert the query to one that the servlet can understand
   */
	public static String convertQuery(String userQuery) {
	    int errorCode = 0;
	    StringTokenizer st = new StringTokenizer (userQuery.trim(), " ");
	    String tokenS = "";
	    String term = new String();
	    String nextToken = new String();
	    int queryTermCounter = 0;
	    char[] nearFlag = new char[1];
	    String querymsg = new String();
	    String operator = new String();
	    while (st.hasMoreTokens()) {
		    	nextToken = st.nextToken();
		    	if(nextToken.equalsIgnoreCase("and")|nextToken.equalsIgnoreCase("plus")|nextToken.equalsIgnoreCase("+")|nextToken.equalsIgnoreCase("with")){
					tokenS += " &";
		    	}else if(nextToken.equalsIgnoreCase("or")|nextToken.equalsIgnoreCase("else")){
					tokenS += " |";
				}else if(nextToken.equalsIgnoreCase("not")|nextToken.equalsIgnoreCase("without")){
					tokenS += " !";
				}else if(nextToken.equalsIgnoreCase("near")|nextToken.equalsIgnoreCase("by")){
		    		// Near words add nothing to tokenS themselves; one anywhere marks the whole
		    		// query with a leading "~", and only when there are two or more terms.
		    		nearFlag[0] = '~';
		    	}else if(nextToken.equalsIgnoreCase("&")){
					tokenS += " &";
				}
				else if(nextToken.equalsIgnoreCase("|")){
					tokenS += " |";
				}
				else if(nextToken.equalsIgnoreCase("!")){
					tokenS += " !";
				}
				else if(nextToken.equalsIgnoreCase("~")){
					nearFlag[0] = '~';
				}
				else if(nextToken.equalsIgnoreCase("^")){
					tokenS += " ^";
			    }
				else {
				tokenS += " \"" + nextToken + "\"";
					++queryTermCounter;
				}
			}

			//Perform syntax check on the converted query
			st = new StringTokenizer (tokenS.trim(), " ");

			// Input made only of blanks or near/by/~ words leaves tokenS empty, and the method then
			// returns null.
			if (!st.hasMoreTokens()) return null;
			nextToken = st.nextToken();
			// A leading operator gives -1 and a trailing !, &, ~ or | gives -3, and either makes
			// the method return null. So "and cat" and "cat and" are both rejected.
			if (nextToken.equalsIgnoreCase("&")|nextToken.equalsIgnoreCase("|")|nextToken.equalsIgnoreCase("!")|nextToken.equalsIgnoreCase("^"))	{
				errorCode = -1;
			}
			String previousTermS;
			// This loop walks nextToken to the last token so the trailing-operator test below can
			// see it.
			while (st.hasMoreTokens()) {
				previousTermS = nextToken;
			    nextToken = st.nextToken();
			    if (nextToken.equals(previousTermS) && errorCode != -1)		{
					errorCode = 0;
				}
				term += " \"" + nextToken + "\"";
			}

			if(nextToken.equals("!")|nextToken.equals("&")|nextToken.equals("~")|nextToken.equals("|"))		{
				errorCode = -3;
			}
			if (errorCode == 0){
				// With two or more terms and no near word, tokenS is returned untrimmed, still
				// with its leading space. One term returns the quoted word alone, e.g. "cat" gives
				// "cat" in quotes.
				if (queryTermCounter>1){
					 if (nearFlag[0] == '~') 
							{userQuery = "~" + tokenS; return userQuery.trim();}
				else 
					return tokenS;
				}
				else if(queryTermCounter == 1){
						userQuery = tokenS.substring(1);
						return userQuery.trim();
				} else{
						System.out.println("bogus null ... errornum = " + errorCode);
						return null;
				}
			}else{
				System.out.println("Errornum = " + errorCode);
				return null;
			}
	}

  // encodes text for output inside HTML content and attribute values
  private static String escapeHtml(String text) {
	  // Null passes through unchanged. Only the five characters &, <, >, " and ' are replaced; for
	  // example a<b&c becomes a&lt;b&amp;c.
	  if (text == null) return null;
	  StringBuffer sb = new StringBuffer(text.length());
	  for (int i = 0; i < text.length(); i++) {
		  char c = text.charAt(i);
		  switch (c) {
			  case '&': sb.append("&amp;"); break;
			  case '<': sb.append("&lt;"); break;
			  case '>': sb.append("&gt;"); break;
			  case '"': sb.append("&quot;"); break;
			  case '\'': sb.append("&#39;"); break;
			  default: sb.append(c);
		  }
	  }
	  return sb.toString();
  }

  // returns the servlet name
  private String getServletName() {
	  return "NRServlet";
  }

}
