/*
 * Static helpers that assemble raw HTTP/1.0 responses as byte arrays. buildHeader writes the
 * status line and headers, and stringToBytes and concat turn text into bytes and join the pieces.
 * errorPage and highlightPage put a header in front of either a page file read from disk or a page
 * built in code. mimeType picks the Content-type from the lines of etc/mime.cfg, or from a small
 * built-in table when that file is unavailable.
 */
package itm.nr.httpd;

import itm.nr.util.$147;
import itm.nr.util.$191;
import itm.nr.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class HttpUtil implements $191
{

    public HttpUtil() { }

    public static byte[] stringToBytes(String s)
    {
        byte abyte0[] = new byte[s.length()];
        // This getBytes overload keeps only the low eight bits of each char, so the result has
        // exactly one byte per character. "OK" gives two bytes, and characters above U+00FF lose
        // their high byte.
        s.getBytes(0, abyte0.length, abyte0, 0);
        return abyte0;
    }

    public static byte[] concat(byte abyte0[], byte abyte1[])
    {
        // A null first array returns the second array itself, not a copy, so a result can start as
        // null and be appended to.
        if(abyte0 == null)
            return abyte1;
        byte abyte2[] = new byte[abyte0.length + abyte1.length];
        System.arraycopy(abyte0, 0, abyte2, 0, abyte0.length);
        System.arraycopy(abyte1, 0, abyte2, abyte0.length, abyte1.length);
        return abyte2;
    }

    public static byte[] responseHeader(String s, int i, String s1)
    {
        // A non-empty redirect target makes the header a 301 with a Location line, and an empty
        // one gives 200 OK; s1 must not be null.
        if(s1.length() != 0)
            return buildHeader(301, "Moved Permanently", s, i, s1);
        else
            return buildHeader(200, "OK", s, i, "");
    }

    public static byte[] buildHeader(int i, String s, String s1, int j, String s2)
    {
        Date date = new Date();
        // Headers come in a fixed order: status line, Date, Server, optional Location,
        // Content-type, optional Content-length, then the blank line that ends the block.
        // buildHeader(200, "OK", "text/html", 42, "") writes "HTTP/1.0 200 OK", the date, "Server:
        // Java/1.0", "Content-type: text/html", "Content-length: 42" and an empty line, each
        // ending in CRLF.
        String s3 = (new StringBuffer(String.valueOf("HTTP/1.0 " + String.valueOf(i) + " " + s + "\r\n" + "Date: " + date.toGMTString() + "\r\n" + "Server: Java/" + "1.0" + "\r\n"
))).append(s2.length() == 0 ? "" : "Location: " + s2 + "\r\n").toString();
        s3 = (new StringBuffer(String.valueOf(s3))).append("Content-type: " + s1 + "\r\n").toString();
        // A length of zero or less leaves out Content-length, so errorPage's built-in page, which
        // passes 0, is sent without one.
        s3 = (new StringBuffer(String.valueOf(s3))).append(j > 0 ? "Content-length: " + j + "\r\n" : "").toString();
        s3 = (new StringBuffer(String.valueOf(s3))).append("\r\n").toString();
        byte abyte0[] = stringToBytes(s3);
        return abyte0;
    }

    public static byte[] errorPage(int i, String s, String s1)
    {
        try
        {
            byte abyte0[] = null;
            // When this file exists, its bytes are sent under a 200 header and the code, message
            // and URL arguments are not used; otherwise a page is built from them.
            String s2 = (new StringBuffer(String.valueOf(String.valueOf($147.$422())))).append("/sorry.html").toString();
            File file = new File(s2);
            if(file.exists() && file.canRead())
            {
                FileInputStream fileinputstream = new FileInputStream(file);
                abyte0 = responseHeader(mimeType(s2), fileinputstream.available(), "");
                byte abyte1[] = new byte[2048];
                byte abyte4[] = new byte[0];
                boolean flag1 = true;
                int n1;
                // The file is read in chunks of up to 2048 bytes. The first chunk becomes the body
                // and each later one is appended with concat, which copies the whole body every
                // time, until read returns -1.
                while((n1 = fileinputstream.read(abyte1)) >= 0) 
                    if(flag1)
                    {
                        abyte4 = new byte[n1];
                        System.arraycopy(abyte1, 0, abyte4, 0, n1);
                        flag1 = false;
                    } else
                    {
                        byte abyte5[] = new byte[n1];
                        System.arraycopy(abyte1, 0, abyte5, 0, n1);
                        abyte4 = concat(abyte4, abyte5);
                    }
                fileinputstream.close();
                abyte0 = concat(abyte0, abyte4);
            } else
            {
                // In the built-in page the status code and message go into an h1, and the URL,
                // when given, passes through escapeHtml first.
                String s3 = "<body bgcolor=\"#ffcc66\">\r\n<center>Acme Systems<br><hr></center><h1>" + i + " " + s + "</h1>" + "\r\n";
                if(s1 != null)
                    s3 = (new StringBuffer(String.valueOf(s3))).append("Error when fetching URL: ").append(escapeHtml(s1)).append("\r\n").toString();
                s3 = (new StringBuffer(String.valueOf(s3))).append("</body>\r\n").toString();
                // The header is 200 OK whatever status code was passed in, and the length of 0
                // leaves out Content-length.
                byte abyte2[] = responseHeader("text/html", 0, "");
                byte abyte3[] = stringToBytes(s3);
                abyte0 = concat(abyte2, abyte3);
            }
            return abyte0;
        }
        catch(IOException ioexception)
        {
            // An IOException while opening or reading the page is reported to the screen and the
            // log, and the caller gets null instead of a response.
            Log.toScreen("IOException on GET request handling");
            Log.log(logName(), ioexception, "Unable to handle GET request");
            return null;
        }
    }

    public static byte[] highlightPage()
    {
        try
        {
            byte abyte0[] = null;
            // This follows the same read-and-prepend path as errorPage but for highlight.html; a
            // fixed notice page is sent when that file is missing or unreadable.
            String s = (new StringBuffer(String.valueOf($147.$422()))).append("/highlight.html").toString();
            File file = new File(s);
            if(file.exists() && file.canRead())
            {
                FileInputStream fileinputstream = new FileInputStream(file);
                abyte0 = responseHeader(mimeType(s), fileinputstream.available(), "");
                byte abyte1[] = new byte[2048];
                byte abyte2[] = new byte[0];
                boolean flag = true;
                int n;
                while((n = fileinputstream.read(abyte1)) >= 0) 
                    if(flag)
                    {
                        abyte2 = new byte[n];
                        System.arraycopy(abyte1, 0, abyte2, 0, n);
                        flag = false;
                    } else
                    {
                        byte abyte5[] = new byte[n];
                        System.arraycopy(abyte1, 0, abyte5, 0, n);
                        abyte2 = concat(abyte2, abyte5);
                    }
                fileinputstream.close();
                abyte0 = concat(abyte0, abyte2);
            } else
            {
                String s1 = "<body bgcolor=\"#ffcc66\">\r\n<center><img src=\"/images/alogo.gif\" alt=\"Globex\"><br><hr></center><h1>No support!</h1>\r\n";
                s1 = (new StringBuffer(String.valueOf(s1))).append("This server supports highlighting for files up to 100K \r\n").toString();
                s1 = (new StringBuffer(String.valueOf(s1))).append("</body>\r\n").toString();
                // The string length equals the byte count here, because stringToBytes writes one
                // byte per char.
                byte abyte3[] = responseHeader("text/html", s1.length(), "");
                byte abyte4[] = stringToBytes(s1);
                abyte0 = concat(abyte3, abyte4);
            }
            return abyte0;
        }
        catch(IOException ioexception)
        {
            Log.toScreen("IOException on GET request handling");
            Log.log(logName(), ioexception, "Unable to handle GET request");
            return null;
        }
    }

    public static String mimeType(String s)
    {
        String s1 = null;
        String s2 = "etc/mime.cfg";
        File file = new File(s2);
        int i;
        String s3;
        try
        {
            // The extension is the text after the last dot, lowercased, so "Index.HTML" gives
            // "html"; a name with no dot is plain text.
            i = s.lastIndexOf('.');
            if(i < 0)
                return "text/plain";
            s3 = (new String(s.substring(i + 1, s.length()))).toLowerCase();
        }
        catch(StringIndexOutOfBoundsException _ex)
        {
            return "text/plain";
        }
        // When etc/mime.cfg, resolved against the working directory, is readable it is the only
        // source, and the built-in table below is not consulted.
        if(file.exists() && file.canRead())
            try
            {
                RandomAccessFile randomaccessfile = new RandomAccessFile(file, "r");
                for(String s4 = randomaccessfile.readLine(); s4 != null;)
                {
                    // Lines match by prefix, so the first line starting with the extension wins.
                    // For "gif", a line "gif=image/gif" returns "image/gif", and "htm" also
                    // matches a line starting "html". With no '=' the index is -1, so the whole
                    // line is returned.
                    if(s4.startsWith(s3))
                        try
                        {
                            int j = s4.indexOf('=');
                            s1 = new String(s4.substring(j + 1, s4.length()));
                            randomaccessfile.close();
                            return s1;
                        }
                        catch(StringIndexOutOfBoundsException _ex)
                        {
                            randomaccessfile.close();
                            return "text/plain";
                        }
                    s4 = randomaccessfile.readLine();
                }

                randomaccessfile.close();
                return "text/plain";
            }
            catch(IOException ioexception)
            {
                // s1 is still null here unless a match was found and only the close failed.
                ioexception.printStackTrace();
                return s1;
            }
        else
        if(s3.equals("html") || s3.equals("htm") || s3.equals("htm?"))
            s1 = "text/html";
        else
        if(s3.equals("class"))
            s1 = "application/octet-stream";
        else
        if(s3.equals("gif"))
            s1 = "image/gif";
        else
        if(s3.equals("jpg"))
            s1 = "image/jpg";
        else
            s1 = "text/plain";
        return s1;
    }

    // Escapes HTML special characters so request data cannot inject markup
    private static String escapeHtml(String s)
    {
        StringBuffer sb = new StringBuffer();
        // '&' is escaped like the other three characters, so text already holding "&lt;" comes out
        // as "&amp;lt;".
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c == '<')
                sb.append("&lt;");
            else
            if(c == '>')
                sb.append("&gt;");
            else
            if(c == '&')
                sb.append("&amp;");
            else
            if(c == '"')
                sb.append("&quot;");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    private static String logName()
    {
        return "NRHTTPUtil";
    }
}
