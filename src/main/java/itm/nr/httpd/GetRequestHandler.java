/*
 * Serves one HTTP GET request on its own thread, which the constructor starts. run takes the path
 * from the request line and, if the query string holds settings, stores them through static
 * AccentConfig calls. It then resolves the path under the document root and sends the file back.
 * When the query holds only keywords and the file is HTML within the configured size,
 * highlightStream splits the bytes into tags and text. It passes the text to highlightText, which
 * wraps each keyword match in the accent tags built from AccentConfig. writeText and highlightText
 * both copy their output through the caller's byte buffer.
 */
package itm.nr.httpd;

import itm.nr.util.AccentConfig;
import itm.nr.util.Log;
import itm.nr.util.RequestHandler;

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
    Handle HTTP GET requests.
 */

public class GetRequestHandler extends Thread implements RequestHandler
{
  /**
   * Document root that request paths are resolved against.
   */
  private String root;
  /**
   * Client connection; it is closed when run finishes.
   */
  private Socket socket;
  private OutputStream out;
  /**
   * Stream of the file being served; the finally block closes it.
   */
  private InputStream file;
 
  /**
   * Full request line, such as "GET /a.html?cat HTTP/1.0", from which run takes the path.
   */
  private String header;
  private QueryParams qp;

  /**
   * start() is the last step, so every field is assigned before run reads it on the new thread.
   */
  public GetRequestHandler(String header, Socket socket, String root, QueryParams qp)
  {
    setPriority(NORM_PRIORITY);
    this.root = root;
    this.socket = socket;
    this. header = header;
    this.qp = qp;
    start();
  }

  /**  Services a Get Request message from a file.
   */
  public void run()
  {
    try { out = socket.getOutputStream(); } catch(IOException e){e.printStackTrace();}

    String keywords = null;

    //Put the relative path of the requested file in the pathname variable
    int space1 = header.indexOf(' ');
    // The path is the text between the first and second space, or up to the end without a second
    // space, so "GET /a.html" gives "/a.html".
    int space2 = header.indexOf(' ', space1+1);
    if (space2 < 0)
    {
      space2 = header.length();
    }
    String pathname = header.substring(space1+1, space2);

    /**omit '?' sign at the end of URL
     */
    if (pathname.endsWith("?"))
    {
      // A single trailing '?' is dropped, so "/a.html?" is served as "/a.html" with no keywords.
      pathname = pathname.substring(0, pathname.length()-1);
    }

    /**If there are '?'signs in a URL not at the end AND
     *there are no '&' signs, then it has
     *to be run through the keyword highlighting
     */
    if ((pathname.indexOf('?') >= 0) &&
	(!(pathname.endsWith("?"))) &&
	(pathname.indexOf('&') <= 0))
    {	
      // Keyword request, such as "/a.html?cat+dog", which gives keywords "cat+dog" and pathname
      // "/a.html"; an '&' at index 0 also counts as absent here.
      int questionmarkIndex = pathname.indexOf('?');
      keywords = pathname.substring(questionmarkIndex+1);
      pathname = pathname.substring(0, questionmarkIndex);
    }
    /**If a query string is part of the URL
     * and this query string contains '&' sign(s),
     * then we know that we have to read entered
     * accent configuration parameters
     * and write those settings in the settings file,
     * which is read during highlighting
     */
    else if ((pathname.indexOf('?') >= 0) &&
	     (!(pathname.endsWith("?"))) &&
	     (pathname.indexOf('&') > 0))
    {
      // Settings request: query1 is everything after the first '?'.
      String query1 = pathname.substring(pathname.indexOf('?')+1);

      // An empty font_size becomes "0"; an empty color or face, or one containing '"', falls back
      // to RED or HELVETICA.
      String scale = ((qp.getParam("font_size", query1)));
      if(scale.length()==0)
      {
        scale = "0";
      }
      AccentConfig.setFontSize(scale);

      String color = ((qp.getParam("font_color", query1)));
      if(color.length()==0 || color.indexOf('"') >= 0)
      {
        color = "RED";
      }

      AccentConfig.setFontColor(color);

      String face = ((qp.getParam("font_face", query1)));
      if(face.length()==0 || face.indexOf('"') >= 0)
      {
        face = "HELVETICA";
      }
      AccentConfig.setFontFace(face);

      // An empty, non-numeric or zero file_size becomes 20480, the largest file size that is still
      // highlighted.
      String sizestr = ((qp.getParam("file_size", query1)));
      int size;
      if(sizestr.equals(""))
      {
        size = 0;
      }
      else
      {
        try
        {
          size = Integer.parseInt(((qp.getParam("file_size", query1))));
        }
        catch(NumberFormatException e)
        {
          size = 0;
        }
      }
      if (size==0)
      {
        size = 20480;
      }
      AccentConfig.setFileSize(size);

      String accenttag = ((qp.getParam("accenting_tag", query1)));
      if(accenttag.length()==0)
      {
        accenttag = "FONT";
      }
      AccentConfig.setAccentTag(accenttag);

      // TRUE and FALSE become T and F, an empty value becomes F, and any other value is stored
      // unchanged.
      String highlighting = ((qp.getParam("highlighting", query1)));
      if(highlighting.length()==0)
      {
        highlighting = "F";
      }
      if (highlighting.equals("TRUE"))
      {
        highlighting = "T";
      }
      if (highlighting.equals("FALSE"))
      {
        highlighting = "F";
      }
      AccentConfig.setHighlighting(highlighting);

      // Only a query on the root ("/?...") writes the settings out and answers with the config
      // page. A write failure sends a 500 and closes the socket. Other paths keep the new
      // AccentConfig values and just lose their query.
      if (pathname.startsWith("/?"))
      {
        try
        {
          AccentConfig.writeConfig();
          pathname = "/accentconfig.html";
        }
        catch(IOException e)
        {
          e.printStackTrace();
          try{out.write(HttpResponses.errorResponse(500,"Internal Server Error",pathname));}catch(IOException e2){}
          try{socket.close();}catch(IOException e2){}
          return;
        }
      }
      else
      {
        int questionmarkIndex = pathname.indexOf('?');
        pathname = pathname.substring(0, questionmarkIndex);
      }
    }
 
    try
    {
      // Both paths are canonicalised, so ".." and symbolic links are resolved before the
      // containment check.
      String directory = new File(root,"").getCanonicalPath();
      String canonical = new File(directory + pathname).getCanonicalPath();
      // the requested file has to be the root itself or lie below it
      String prefix = directory.endsWith(File.separator) ? directory : directory + File.separator;
	  
      // With root /srv/www the prefix is "/srv/www/". "/../etc/x" resolves to /srv/etc/x and is
      // refused, and the separator also refuses a sibling such as /srv/www2.
      if (!canonical.equals(directory) && !canonical.startsWith(prefix))
      {
      	out.write(HttpResponses.errorResponse(404,"Permission Denied",canonical));
        return;
      }

      String filename = canonical;
      // A directory request is answered with search.html in that directory.
      if (pathname.endsWith("/"))
      {
        filename = new File(canonical, "search.html").getPath();
      }
	    
      File f = new File(filename);
      if (!f.exists())
      {
        out.write(HttpResponses.errorResponse(404,"Not Found",filename));
        return;
      }
 
      if (f.canRead())
      {
        file = new FileInputStream(f);

        String mime = HttpResponses.mimeType(filename);
        // The byte count from available() is used both in the header and in the highlighting size
        // limit.
        int size = file.available();
	      
	BufferedInputStream bufferedFile = null;
	      
        byte[] buff = new byte[2048];
	      
	// Highlighting needs keywords, a file no larger than the configured limit and an HTML MIME
	// type; anything else is copied unchanged.
	if ((keywords != null) && (size <= AccentConfig.getFileSize()) && (mime.trim().equals("text/html")))
	{
	  // The buffer holds the whole file, with at least 1 byte because BufferedInputStream rejects
	  // a size of zero.
	  bufferedFile = new BufferedInputStream(file, Math.max(size, 1));
	  // The file size is not sent here, since inserted tags make the output longer than the file.
	  out.write(HttpResponses.header(mime,0,""));
          out.flush();

          /**Do the highlighting of the HTML file*/
          highlightStream(bufferedFile, keywords, buff, out);
	}
	else
	{  
          out.write(HttpResponses.header(mime, size,""));
        
          out.flush();
          int read;
          // Plain copy in 2048-byte chunks until read returns -1.
          while ((read=file.read(buff)) >= 0)
          {
            out.write(buff,0,read);
            out.flush();
          }
	}
        socket.close();
      }
      else
      {
        out.write(HttpResponses.errorResponse(404,"Permission Denied",filename));
      }
    }
    catch(IOException e)
    {
      Log.log(tag(), e, "Unable to handle GET request");
    }
    finally
    {
      // Runs after the early 404 returns too, closing whichever streams were opened.
      if (file != null)
      {
        try{file.close();}catch(IOException e){}
      }
      if (out != null)
      {
        try{out.close();}catch(IOException e){}
      }
      if (socket != null)
      {
        try{socket.close();}catch(IOException e){}
      }
    }
  }

  public static String tag()
  {
    // Tag under which this handler's errors are logged.
    return "HandleGet";
  }

  /**Search for the words and highlight them with the
   * configured accent properties
   */

  public static void highlightStream(
    BufferedInputStream file,
    String keywords,
    byte[] buff,
    OutputStream out)
  {

    // An unrecognised accent tag keeps mode 0 and gets the configurable FONT tag.
    int mode = 0;
    String beginTag = "";
    String endTag = "";
    
    mode = 0;
    if (AccentConfig.getAccentTag().equals("FONT"))
    {
      mode = 0;
    }
    else if (AccentConfig.getAccentTag().equals("BOLD"))
    {
      mode = 1;
    }
    else if (AccentConfig.getAccentTag().equals("BOLD-BIGGER"))
    {
      mode = 2;
    }
    else if (AccentConfig.getAccentTag().equals("BOLD-RED"))
    {
      mode = 3;
    }
    else if (AccentConfig.getAccentTag().equals("BLINK"))
    {
      mode = 4;
    }

    switch (mode)
    {
      //// <FONT> customizing
      case 0:
      String color = AccentConfig.getFontColor();
      String face = AccentConfig.getFontFace();

      String font = "HELVETICA";
  
      // With size 3, color RED and face ARIAL this builds <FONT SIZE=3 COLOR="RED"
      // FACE="ARIAL,HELVETICA">, so HELVETICA is always the fallback face.
      beginTag = "<FONT SIZE=";
      beginTag = beginTag+""+AccentConfig.getFontSize()+"";
      beginTag = beginTag+" COLOR=";
      beginTag = beginTag+"\"";
      beginTag = beginTag+""+color+"";
      beginTag = beginTag+"\"";
      beginTag = beginTag+" FACE=";
      beginTag = beginTag+"\"";
      beginTag = beginTag+""+face+"";
      beginTag = beginTag+",";
      beginTag = beginTag+""+font+"";
      beginTag = beginTag+"\"";
      beginTag = beginTag+">";
      endTag = "</FONT>";
  
      break;

      //// <BOLD> customizing
      case 1:
      beginTag = "<B>";
      endTag = "</B>";
      break;

      //// <BOLD-BIGGER> customizing
      case 2:
      beginTag = "<B><FONT SIZE=+2>";
      endTag = "</FONT></B>";
      break;

      //// <BOLD-RED> customizing
      case 3:
      beginTag = "<B><FONT COLOR=RED>";
      endTag = "</FONT></B>";
      break;

      //// <BLINK> customizing
      case 4:
      beginTag = "<BLINK>";
      endTag = "</BLINK>";
      break;

      default:
      color = AccentConfig.getFontColor();
      face = AccentConfig.getFontFace();

      font = "HELVETICA";
  
      beginTag = "<FONT SIZE=";
      beginTag = beginTag+""+AccentConfig.getFontSize()+"";
      beginTag = beginTag+" COLOR=";
      beginTag = beginTag+"\"";
      beginTag = beginTag+""+color+"";
      beginTag = beginTag+"\"";
      beginTag = beginTag+" FACE=";
      beginTag = beginTag+"\"";
      beginTag = beginTag+""+face+"";
      beginTag = beginTag+",";
      beginTag = beginTag+""+font+"";
      beginTag = beginTag+"\"";
      beginTag = beginTag+">";
      endTag = "</FONT>";
    }

    // textbuf gathers text between tags and tag gathers the tag being read; both carry over
    // between chunks.
    StringBuffer textbuf = new StringBuffer();
    StringBuffer tag = new StringBuffer();

    boolean intag = false;
    boolean intitle = false;
    boolean inscript = false;

    try
    {
      // the buffer never needs to be larger than the rest of the file
      int bufferSize = AccentConfig.getFileSize();
      int remaining = file.available();
      if (remaining < bufferSize)
      {
        // The read buffer is at most the remaining size plus one; with a limit of 20480 and 500
        // bytes left it has 501 bytes.
        bufferSize = remaining + 1;
      }
      byte[] buff1 = new byte[bufferSize];

      int count;
      while((count = file.read(buff1, 0, buff1.length))>0)
      {
	for(int y=0;y<count;y++)
	{
	  // Each byte becomes one char, so a multi-byte character is handled as separate chars.
	  char one = (char)buff1[y];
	  if (intag)
	  {
	    // A '>' ends the tag, which is written unchanged after checking whether it opens a title
	    // or a script.
	    if (one=='>')
	    {
	      tag.append(one);
              /**If <TITLE> we don't include this text in the HIGHLIGHTING effort*/
	      if ((tag.toString().equalsIgnoreCase("<TITLE>")))
	      {
	        // Only an exact "<TITLE>" with no attributes starts title mode.
	        intitle = true;
	      }
              /**If <script we don't include this text in the HIGHLIGHTING effort*/
	      if (((tag.toString()).toLowerCase()).startsWith("<script"))
	      {
		inscript = true;
	      }
              /**After </script the text is included in the HIGHLIGHTING effort again*/
	      if (((tag.toString()).toLowerCase()).startsWith("</script"))
	      {
		inscript = false;
	      }

	      try
	      {
	        writeText(tag, buff, out);
	      }
	      catch(IOException e)
	      {
		return;
	      }
	      // A fresh buffer starts for the next tag.
	      tag = new StringBuffer();
	      intag = false;
	    }
	    else
	    {
	      tag.append(one);
	    }
	  }
	  else
	  {
	    if (one=='<')
	    {
	      // If '<' is the last byte of the chunk, the next byte is read from the stream and
	      // consumed here. The later y++ then ends the loop. A negative next inside the chunk is
	      // just a non-ASCII byte, hence the y+1 >= count check.
	      int next = y+1 < count ? buff1[y+1] : file.read();
	      char two = (char)(byte)next;
	      if (next < 0 && y+1 >= count)
	      {
	        /**a '<' at the end of the file is plain text*/
	        textbuf.append(one);
	      }
	      else if (two=='!' || two=='/' || Character.isLetter(two))
	      {
	        // A tag starts when '<' is followed by '!', '/' or a letter; both chars go into tag
	        // and y++ skips the second.
	        y++;
	        intag = true;
	        tag.append(one);
	        tag.append(two);
	        // Text before the tag is flushed first: unchanged in a title or script, highlighted
	        // otherwise. Title mode ends at the next tag.
	        if (intitle)
	        {
	          try
	          {
	            writeText(textbuf, buff, out);
	          }
	          catch(IOException e)
	          {
	            return;
	          }
	          intitle = false;
	          textbuf = new StringBuffer();
	        }
	        else if (inscript)
	        {
		  try
	          {
	            writeText(textbuf, buff, out);
	          }
	          catch(IOException e)
	          {
	            return;
	          }
	          textbuf = new StringBuffer();
		}
		else
		{
		  try
	          {
	            highlightText(textbuf, keywords, buff, beginTag,
				  endTag, out);
		  }
		  catch(IOException e)
		  {
		    return;
		  }
		  textbuf = new StringBuffer();
	        }
	      }
	      else
	      {
	        // A '<' followed by anything else, as in "a < b", stays text together with the char
	        // after it.
	        y++;
	        intag = false;
	        textbuf.append(one);
	        textbuf.append(two);
	      }
	    }
	    else
	    {
	      textbuf.append(one);
	    }
	  }
	}
      }
      // After the input ends, leftover text is flushed the same way and any unterminated tag is
      // written unchanged; tag is empty if none is open.
      if (intitle || inscript)
      {
        writeText(textbuf, buff, out);
      }
      else
      {
        highlightText(textbuf, keywords, buff, beginTag, endTag, out);
      }
      writeText(tag, buff, out);
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
  }

  /**Write normal text
   */
  public static void writeText(
    StringBuffer textbuf,
    byte[] buff,
    OutputStream out

  ) throws IOException
  {
    // The text is converted with HttpResponses.toBytes and sent in chunks the size of buff.
    ByteArrayInputStream input = new ByteArrayInputStream
    (HttpResponses.toBytes(textbuf.toString()));

      int read;
      while ((read=input.read(buff,0,buff.length)) >= 0)
      {
        out.write(buff,0,read);
        out.flush();
        // Each chunk is flushed and the thread yields before the next one.
        Thread.yield();
      } 
  }


  /**Highlight text
   */
  public static void highlightText(
    StringBuffer textbuf,
    String keywords,
    byte[] buff,
    String beginTag,
    String endTag,
    OutputStream out

  ) throws IOException
  {
    // buff4 is the search copy; after each match it is replaced by the masked text.
    String buff4 = textbuf.toString();
    // inserted tags are masked so that later keywords cannot match inside them
    StringBuffer mask = new StringBuffer(buff4);
    // Keywords are split on '+'; StringTokenizer skips empty tokens, so "cat++dog" gives two.
    StringTokenizer st2 = new StringTokenizer(keywords, "+");
    int counter = 0;
     

    while(st2.hasMoreTokens())
    {
      String token1 = st2.nextToken();
      counter = 0;
    
      while(true)
      {
        // The match ignores case. Only inserted tags are masked, so text wrapped for an earlier
        // keyword can still match a later one.
        int found = buff4.toLowerCase().indexOf(token1.toLowerCase(), counter);
        if (found < 0)
        {
          break;
        }
        textbuf.insert(found, beginTag);
        // The mask gets '\0' chars of the same length as each inserted tag, so its indices stay in
        // line with textbuf.
        mask.insert(found, new char[beginTag.length()]);
        textbuf.insert(found+token1.length()+beginTag.length(),
          endTag);
        mask.insert(found+token1.length()+beginTag.length(), new char[endTag.length()]);
        // continue searching behind the inserted end tag
        counter = found+token1.length()+beginTag.length()+endTag.length();
        // For "a cat" with keyword "cat", <B> and </B>: found is 2, the end tag goes in at 2+3+3=8
        // giving "a <B>cat</B>", and the search resumes at 12.
        buff4 = mask.toString();
      }
    }
    // The highlighted text is sent the same way as in writeText.
    ByteArrayInputStream input = new ByteArrayInputStream
    (HttpResponses.toBytes(textbuf.toString()));

      int read;
      while ((read=input.read(buff,0,buff.length)) >= 0)
      {
        out.write(buff,0,read);
        out.flush();
        Thread.yield();
      }
  }
}
