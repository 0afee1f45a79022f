/*
 * Serves one GET request on its own thread, which the constructor starts. run() takes the path
 * from the request line. A query string holding an '&' after its first character is a set of
 * accenting settings, which are written through Config and committed before the confirmation page
 * is served; any other query string becomes search keywords. The path is then resolved inside the
 * canonical document root and the file is streamed back. Small HTML files requested with keywords
 * go through writeAccented, which splits tags from text: text outside titles and scripts goes to
 * writeHighlighted, and everything else passes unchanged through writeText.
 */
package itm.nr.httpd;

import itm.nr.util.Config;
import itm.nr.util.HttpConstants;
import itm.nr.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Handles the http get requests towards the http service
 * The service is a file of the document root; a request carrying
 * settings parameters updates the accenting configuration first.
 *
 */
public class GetHandler extends Thread implements HttpConstants {
    /**
     * Directory that requested paths are resolved against; run() canonicalizes it before the
     * containment check.
     */
    private String docRoot;
    private Socket socket;
    private OutputStream output;
    /**
     * Kept as a field so the finally block in run() can close it whichever branch opened it.
     */
    private InputStream fileStream;
    /**
     * Full request line, for example "GET /a.html HTTP/1.0"; only the token between the first two
     * spaces is used.
     */
    private String request;
    private HttpDaemon config;

    public GetHandler(String requestInput,
                             Socket socketInput, String docRootInput,
                             HttpDaemon configInput) {
        setPriority(Thread.NORM_PRIORITY);
        docRoot = docRootInput;
        socket = socketInput;
        request = requestInput;
        config = configInput;
        // Starting last means run() sees every field already assigned.
        start();
    }

    public void run() {
       BufferedInputStream bis;

        byte[] buffer;

        int qPos;

        String path;


        String strConf;
            try {
                output = socket.getOutputStream();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
//parse the request string
            int begin = request.indexOf(' ');
            int end = request.indexOf(' ', begin + 1);
            // With "GET /a.html HTTP/1.0", begin is 3 and end is 11, giving "/a.html"; a request
            // line without a second space takes the rest of the line.
            path = request.substring(begin + 1, end < 0 ? request.length() : end);

            String query = null;


			//a trailing question mark carries no arguments
			 if(path.endsWith("?")){

		    	 // "/a.html?" becomes "/a.html" and is then served as a plain file; only one
		    	 // trailing '?' is removed.
		    	 path = path.substring(0, (path.length()- 1));
			 }

			// check the request to see if the caller supplied
			// arguments by detecting question mark ( ? )
            qPos = path.indexOf('?'); //returns -1 if no "?" or returns index in
										//string of "?"


			if( qPos >= 0 && path.endsWith("?")== false && path.indexOf('&') <=0 ){
				//engine search query
				 query = new String( path.substring(qPos + 1) );
				 // For "/docs/a.html?cat+dog", qPos is 12, so query becomes "cat+dog" and the path
				 // "/docs/a.html"; indexOf('&') <= 0 covers both no '&' and an '&' as the first
				 // character.
				 path = new String( path.substring(0, qPos)  );
			}
			 else if( qPos >= 0 && path.endsWith("?")== false && path.indexOf('&') >0 ){
				 //settings update

	 				strConf = new String( path.substring(qPos + 1) );

                    // Values come from HttpDaemon.getParam as the raw text after "name=", with no
                    // decoding; a missing or empty setting falls back to its default, here "0".
                    String defaultFontSize="0";
					String fontSize = HttpDaemon.getParam("font_size", strConf);
					if(fontSize.length()==0){
                    	fontSize = defaultFontSize;
					}
					Config.setFontSizeRel(fontSize);

					String defaultFontColor="RED";
					String fontColor =  HttpDaemon.getParam("font_color", strConf);
					if(fontColor.length()==0){
                    	fontColor = defaultFontColor;
					}
					Config.setFontColor(fontColor);

					String defaultFontFace="HELVETICA";
					String fontFace =  HttpDaemon.getParam("font_face", strConf);
					if(fontFace.length()==0){
                    	fontFace = defaultFontFace;
					}
					Config.setFontFace(fontFace);
					// A missing, non-numeric or zero file_size all end as 20480 bytes; this value
					// later caps which files are accented and sizes the read buffer in
					// writeAccented.
					int defaultFileSize=20480;
                    int file_size;
                    try {
                        file_size = Integer.parseInt(HttpDaemon.getParam("file_size", strConf));
                    }
                    catch (NumberFormatException nfe) {
                        file_size = 0;
                    }
										if(file_size==0){
	                    file_size = defaultFileSize;
						}
						Config.setFileSizeHighlight(file_size);
					String defaultAccenting_Tag="FONT";
					String accenting_tag =  HttpDaemon.getParam("accenting_tag", strConf);
					if(accenting_tag.length()==0){
                    	accenting_tag = defaultAccenting_Tag;
					}
					Config.setAccentTag(accenting_tag);
					String defaultHighlighting="F";
					String highlighting =  HttpDaemon.getParam("highlighting", strConf);
					if(highlighting.length()==0){
                    	highlighting = defaultHighlighting;
					}

					// "TRUE" and "FALSE" are mapped to "T" and "F"; any other non-empty value is
					// stored as given.
					if(highlighting.equals("TRUE")){
                    	highlighting ="T";
					}
					if(highlighting.equals("FALSE")){
                    	highlighting ="F";
					}


					Config.setHighlight(highlighting);

					// Settings persist only through commit(); on success the request is redirected
					// internally to the confirmation page, which is then served like any other
					// file.
					try{
								Config.commit();
								path = "/accentconfig.html";
							}
                   catch(IOException ioe){
					// If committing fails, the client gets a 500 page and the socket is closed
					// here; the return skips the file-serving block and its finally.
					ioe.printStackTrace();
					try {
						output.write(HttpUtil.errorPage(500, "Internal Server Error", path));
					}
					catch (IOException e) {}
					finally {
						try {
							socket.close();
						}
						catch (IOException e) {}
					}
					return;
				   }


			 }

             try {
                 // The requested path is appended to the canonical root as text, so the second
                 // getCanonicalPath resolves any ".." segments before the containment test.
                 File base = new File(docRoot, "");
                 String docRootCanonical = base.getCanonicalPath();
                 String filename = new File(docRootCanonical + path).
                     getCanonicalPath();
                 // Comparing against the root plus a separator keeps a sibling such as "/srv/www2"
                 // from passing for root "/srv/www"; "/../etc/x" resolves to "/srv/etc/x" and is
                 // refused.
                 String rootPrefix = docRootCanonical.endsWith(File.separator)
                     ? docRootCanonical : docRootCanonical + File.separator;

                 //permission denied
                 if (!filename.equals(docRootCanonical) && !filename.startsWith(rootPrefix)) {
                     output.write(HttpUtil.errorPage(404, "Permission Denied",
                                                    filename));
                 } else {
                     int ch;
                     //a directory request serves its search page
                     filename += path.endsWith("/") ? File.separator + "search.html" : "";
					 //file not found
					File resource_file = new File(filename);
                     if (!resource_file.exists()) {
                         output.write(HttpUtil.errorPage(404, "Not Found",
                                                        filename));
                     } //filename not found
                     //can read
                     else if (resource_file.canRead()) {
                         int len;
                         // Opened only after exists() and canRead() pass.
                         fileStream = new FileInputStream(resource_file);

                         String Content_Type = HttpUtil.mimeType(filename);

                         // available() supplies both the Content-Length of a plain response and
                         // the size compared with the highlighting limit.
                         len = fileStream.available();
                         buffer = new byte[2048];



                         // Accenting needs all three: keywords in the request, a file no larger
                         // than the configured limit, and a text/html MIME type; anything else is
                         // copied byte for byte.
                         if (query != null && len <= Config.getFileSizeHighlight() && Content_Type.trim().equals(
                             "text/html")) {
                           // BufferedInputStream rejects a size of zero, so an empty file still
                           // gets a one-byte buffer.
                           bis = new BufferedInputStream(fileStream, Math.max(len, 1));


                           //content length 0 is sent since the accented size is not known in advance
                            output.write(HttpUtil.responseHeader(Content_Type, 0,
                                                           ""));
                           output.flush();
                           writeAccented(bis, query, buffer, output);
                         }
                         else {
                           output.write(HttpUtil.responseHeader(Content_Type, len,
                               ""));
                           output.flush();

                           while ( (ch = fileStream.read(buffer)) >= 0) {
                             output.write(buffer, 0, ch); //send a portion of the file to the client
                             output.flush();
                         }
                        }
                         socket.close();
                     } else { //cannot read
                         // An existing but unreadable file gets the same 404 "Permission Denied"
                         // page as a path outside the root.
                         output.write(HttpUtil.errorPage(404,
                             "Permission Denied", filename));
                     }
                 }
             }
             catch (IOException ioe) {
                 // I/O errors during resolution or sending are only logged; no error page follows.
                 Log.log(logName(), ioe, "Unable to handle GET request");
             }
             finally {
                 // Each resource is closed on its own with its exception ignored, so one failure
                 // does not keep the others open.
                 if (fileStream != null) {
                     try {
                         fileStream.close();
                     }
                     catch (IOException ioe) {}
                 }
                 //closing the connection
                 if (output != null) {
                     try {
                         output.close();
                     }
                     catch (IOException ioe) {}
                 }
                 if (socket != null) {
                     try {
                         socket.close();
                     }
                     catch (IOException ioe) {}
                 }
             }
    }

    /**
     * Copies a html stream to the output, wrapping the keywords found in text
     * outside of tags, titles and scripts with the configured accenting tags.
     */
    public static void writeAccented(BufferedInputStream bis,
                                            String strKeyWords, byte[] buffer,
                                            OutputStream outOutputStream) {
        String strOpenTag, strCloseTag;

      // "FONT" and any unknown value both build the FONT tag from the configured size, colour and
      // face, escaped by attributeValue and with HELVETICA as the fallback face: size "2", colour
      // "RED" and face "ARIAL" give <FONT SIZE="2" COLOR="RED" FACE="ARIAL,HELVETICA">.
      if (Config.getAccentTag().equals("FONT")) {

       strOpenTag = "<FONT SIZE=" + "\"" + attributeValue(Config.getFontSizeRel()) + "\"" +
           " COLOR=" + "\"" + attributeValue(Config.getFontColor()) + "\"" + " FACE=" +
           "\"" + attributeValue(Config.getFontFace()) + ",HELVETICA" + "\"" + ">"
           ;
       strCloseTag = "</FONT>";
      } else if (Config.getAccentTag().equals("BOLD")) {
       strOpenTag = "<B>";
       strCloseTag = "</B>";
      } else if (Config.getAccentTag().equals("BOLD-BIGGER")) {
       strOpenTag = "<B><FONT SIZE=+2>";
       strCloseTag = "</FONT></B>";
      } else if (Config.getAccentTag().equals("BOLD-RED")) {
       strOpenTag = "<B><FONT COLOR=RED>";
       strCloseTag = "</FONT></B>";
      } else if (Config.getAccentTag().equals("BLINK")) {
       strOpenTag = "<BLINK>";
       strCloseTag = "</BLINK>";
      } else {
       strOpenTag = "<FONT SIZE=" + "\"" + attributeValue(Config.getFontSizeRel()) + "\"" +
           " COLOR=" + "\"" + attributeValue(Config.getFontColor()) + "\"" + " FACE=" +
           "\"" + attributeValue(Config.getFontFace()) + ",HELVETICA" + "\"" + ">"
           ;
       strCloseTag = "</FONT>";
      }
      // sBuff gathers text until the next tag starts; sHTMLTagBuff gathers one tag from '<'
      // through '>'.
      StringBuffer sBuff = new StringBuffer();
      StringBuffer sHTMLTagBuff = new StringBuffer();

      int ch;
      // Parser state: inside a tag, after an exact <TITLE> tag until the next tag begins, and
      // between a tag starting with <script and one starting with </script.
      boolean bReadHTMLTag = false;
      boolean bReadHTMLTitleTag = false;
      boolean bReadJavaScript = false;

      int count;

      int i;
      // Reads in chunks as large as the highlighting limit; the parser state and both buffers live
      // outside the loop, so text and tags split across chunks are joined again.
      byte[] fileBuff = new byte[Config.getFileSizeHighlight()];
      try{
     while ( (count = bis.read(fileBuff,
                               0,
                               fileBuff.length)) > 0) {
         for (i = 0; i < count; ++i) {
           // Each byte is taken as one character; a byte above 127 sign-extends through the
           // byte-to-char cast.
           ch = (char) fileBuff[i];
           if (bReadHTMLTag) {
               if (ch == '>') {
                   sHTMLTagBuff.append( (char) ch);
                   // Only the exact tag <TITLE>, in any letter case, sets the title flag; a title
                   // tag with attributes does not.
                   if (sHTMLTagBuff.toString().equalsIgnoreCase("<TITLE>")) {
                       bReadHTMLTitleTag = true;
                   }
                   if (sHTMLTagBuff.toString().toLowerCase().startsWith(
                             "<script")) {
                         bReadJavaScript = true;
                   }
                   if (sHTMLTagBuff.toString().toLowerCase().startsWith(
                             "</script")) {
                         bReadJavaScript = false;
                   }
                   try {
                       writeText(sHTMLTagBuff, buffer, outOutputStream);
                   }
                   catch (IOException ioe) {
                       return;
                   }
                   bReadHTMLTag = false;
                   sHTMLTagBuff = new StringBuffer();
               }
               else {
                   sHTMLTagBuff.append( (char) ch);
               }
           }
           else { //bReadHTMLTag == false
               if (ch == '<') {
                   // Looks one byte ahead, taking it from the chunk or, at the chunk's end, from
                   // the stream; the i++ below consumes it either way.
                   int next = i + 1 < count ? fileBuff[i + 1] : bis.read();
                   char cNext = (char) (byte) next;
                   if (next < 0 && i + 1 >= count) {
                       //a less-than sign at the end of the file is plain text
                       sBuff.append( (char) ch);
                   }
                   else if (!(Character.isLetter( cNext) ||
                                 //<character
                                 cNext == '!'
                                 //<!--comment
                                 ||
                                 cNext == '/')
                       //</character
                       ) {
                       //not a tag, both characters are plain text
                       sBuff.append( (char) ch);
                       sBuff.append( cNext);
                       i++;
                   }
                   else {
                       // A '<' followed by a letter, '!' or '/' opens a tag. The text gathered
                       // before it is flushed unchanged after <TITLE> or inside a script;
                       // otherwise its keywords are accented.
                       bReadHTMLTag = true;
                       sHTMLTagBuff.append( (char) ch);
                       sHTMLTagBuff.append( cNext);
                       i++;
                       if (bReadHTMLTitleTag) { //send the title of the html file text
                           try {
                               writeText(sBuff, buffer, outOutputStream);
                           }
                           catch (IOException ioe) {
                               return;
                           }
                           // Only the text right after <TITLE> is kept unaccented; the flag clears
                           // at the next tag, normally </TITLE>.
                           bReadHTMLTitleTag = false;
                           sBuff = new StringBuffer();
                       }
                       else if (bReadJavaScript) {
                           try {
                               writeText(sBuff, buffer, outOutputStream);
                           }
                           catch (IOException ioe) {
                               return;
                           }
                           sBuff = new StringBuffer();
                       }
                       else {
                           try {
                               writeHighlighted(sBuff, strKeyWords, buffer,
                                   strOpenTag, strCloseTag, outOutputStream);
                           }
                           catch (IOException ioe) {
                               return;
                           }
                           sBuff = new StringBuffer();
                       }
                   }
               }
               else { //plain text
                   sBuff.append( (char) ch);
               }
           } //(bReadHTMLTag==false)
         } //for
     }
     // At the end of the stream, leftover text is flushed by the same rule, and then any
     // unfinished tag is written unchanged; sHTMLTagBuff is empty when no tag was open.
     if (bReadHTMLTitleTag || bReadJavaScript) {
         writeText(sBuff, buffer, outOutputStream);
     }
     else {
         writeHighlighted(sBuff, strKeyWords, buffer,
             strOpenTag, strCloseTag, outOutputStream);
     }
     writeText(sHTMLTagBuff, buffer, outOutputStream);
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }

    }

    /**
     * Converts the text with HttpUtil.toBytes and writes it in pieces no larger than buffBytes,
     * flushing and yielding after each piece; empty text writes nothing.
     */
    public static void writeText(StringBuffer sBuff, byte[] buffBytes,
                                        OutputStream outOutputStream) throws
        IOException {
      ByteArrayInputStream bais;
      int iCount;
      bais = new ByteArrayInputStream(HttpUtil.toBytes(sBuff.
              toString()));
      while ( (iCount = bais.read(buffBytes, 0, buffBytes.length)) >= 0) {
        outOutputStream.write(buffBytes, 0, iCount);
        outOutputStream.flush();
        Thread.yield();
      }
    }

    public static void writeHighlighted(StringBuffer sBuff, String strKeyWords,
                                               byte[] buffBytes,
                                               String strOpenTag,
                                               String strCloseTag,
                                               OutputStream output) throws
        IOException {
      String word;
      int index;
      ByteArrayInputStream bais;
      int count;
      // Searching runs on a lowercase copy, so keywords match in any letter case while sBuff keeps
      // the original text.
      String strCandidateHighLighted = sBuff.toString().toLowerCase();
      //inserted tags are masked so that later keywords cannot match inside them
      StringBuffer sMask = new StringBuffer(strCandidateHighLighted);
      int word_length;
      int idx;
      // Keywords are the '+'-separated tokens of the query; StringTokenizer skips empty tokens, so
      // "cat++dog" gives two keywords.
      StringTokenizer st = new StringTokenizer(strKeyWords, "+");
      while (st.hasMoreTokens()) {

        word = st.nextToken().toLowerCase();

          idx = 0;
          while ( (index = strCandidateHighLighted.indexOf(word, idx)) >= 0) {

          sBuff.insert(index, strOpenTag);
          // The mask gets as many NUL characters as the tag is long, so its indexes stay equal to
          // those in sBuff while the tag text itself can never match.
          sMask.insert(index, new char[strOpenTag.length()]);

            word_length = word.length();
            sBuff.insert(index + word_length + strOpenTag.length(), strCloseTag);
            sMask.insert(index + word_length + strOpenTag.length(), new char[strCloseTag.length()]);
            //continue the search after the accented word and its tags
            idx = index + word.length() + strOpenTag.length() + strCloseTag.length();

            // The search string is refreshed from the mask after each insertion, so later matches
            // and later keywords see the shifted text.
            strCandidateHighLighted = sMask.toString();

        } //while search the buffer for word occurrences
      } //for candidate keywords to be accented
      bais = new ByteArrayInputStream(HttpUtil.toBytes(sBuff.
              toString()));
      while ( (count = bais.read(buffBytes, 0, buffBytes.length)) >= 0) {

        output.write(buffBytes, 0, count);
        output.flush();
        Thread.yield();
      }
    }

    public static String logName() {
        return "HandleGet";
    }

    /**
     * Escapes the five characters that could end or break a quoted attribute, so "A&B" becomes
     * "A&amp;B"; a null value becomes the text "null".
     */
    private static String attributeValue(Object value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
}
