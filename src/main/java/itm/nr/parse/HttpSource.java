/*
 * Fetches a URL over a plain socket and exposes the response body as a character source. $432
 * connects, sends the request and parses the headers. It then wraps the remaining stream in a
 * ByteSource when Content-Length is positive and at most $270.$1004(), or in a $30 otherwise, and
 * finally moves to position 0. $430, $428 and $431 delegate to that source, so they need $432 to
 * have run first. $429 returns the length found in the headers or from $30.
 */
package itm.nr.parse;

import itm.nr.util.$270;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

public class HttpSource extends $140 {

    private Socket socket=null;
    private int contentLength;
    private BufferedInputStream input;
    private StringBuffer line=new StringBuffer(80);
    private String className=getClass().getName();
    protected $160 source;

    protected static final int DEFAULT_PORT=80;

    public void $432(URL url)
            throws IOException {
        try {
        connect(url);
        if (contentLength>0 &&
                contentLength<=$270.$1004())
            source=new ByteSource(input,contentLength);
        else {
            source=new $30(input);
            // With no usable Content-Length header the field is still 0, so the length is taken
            // from the $30 source's $67 instead.
            if (contentLength<=0)
                contentLength=
                    (($30)source).$67();
        }
        }
        finally {
            // This is in a finally block, so the socket is closed whether building the source
            // succeeds or throws.
            disconnect();
        }
        $428(0);
    }

    public void $427() {
        // Guards against $427 being called before $432 has created a source.
        if (source!=null)
            source.$537();
    }

    public char $430()
            throws EOFException,IOException {
        return(source.$539());
    }

    public void $428(int position)
            throws IOException {
        source.$538(position);
    }

    public int $431() {
        return(source.$540());
    }

    public int $429() {
        return(contentLength);
    }

    // Sends an HTTP/1.0 GET and reads the status line and headers.
    private void connect(URL url)
            throws IOException {
        String hostName=url.getHost();
        // URL.getPort returns -1 when the URL names no port, which is why port 80 is used then.
        int port=url.getPort();
        if (port<0)
            port=DEFAULT_PORT;
        try {
            socket=new Socket(hostName,port);
        }
        catch (IOException ex) {
            // This replaces the underlying exception, so callers see only the host name.
            throw new IOException("Unable to "+
                "connect to "+hostName);
        }
        // getFile keeps the path and any query string, and the empty line after the headers ends
        // the request.
        String request="GET "+url.getFile()+
            " HTTP"+'/'+"1.0\r\n"+
            "User-Agent: NetResults"+'/'+
            "1.2 [en] (Java; 1.0.2)\r\n"+
            "Host: "+hostName+"\r\n"+
            "Accept: *"+'/'+"*\r\n"+
            "Accept-Charset: *\r\n"+
            "\r\n";
        DataOutputStream output=new
            DataOutputStream
            (socket.getOutputStream());
        try {
            output.writeBytes(request);
        }
        catch (IOException ex) {
            throw new IOException
                ("Socket send error");
        }
        input=new BufferedInputStream(
            socket.getInputStream());
        String responseLine=readLine();
        StringTokenizer st=new StringTokenizer
            (responseLine);
        // A status line with fewer than two tokens skips the status check, and the headers are
        // still read. For "HTTP/1.0 404 Not Found" the message is "HTTP Server returned: 404  Not
        // Found for " plus the file, with two spaces because errorText starts with one.
        if (st.countTokens()>=2) {
            String protocol=st.nextToken();
            String code=st.nextToken();
            if (!code.equals("200")) {
                String errorText="";
                while (st.hasMoreTokens())
                    errorText+=" "+
                        st.nextToken();
                String errorMsg="HTTP Server "+
                    "returned: "+code+" "+
                    errorText+" for "+
                    url.getFile();
                throw new IOException(errorMsg);
            }
        }
        // This is reset before the headers are read, so a response without a Content-Length header
        // leaves it at 0.
        contentLength=0;
        String field="";
        String value="";
        while (true) {
            String header=readLine();
            // An empty line ends the headers. readLine also returns an empty string at end of
            // stream when nothing was read, so the loop stops there too.
            if (header.length()==0)
                break;
            st=new StringTokenizer(header);
            if (st.countTokens()>=2) {
                field=st.nextToken();
                // The header name is matched together with its colon, ignoring case, so
                // "Content-Length: 1234" gives 1234. A non-numeric value makes Integer.parseInt
                // throw NumberFormatException.
                if (field.equalsIgnoreCase
                        ("Content-Length:")) {
                    value=st.nextToken();
                    contentLength=
                        Integer.parseInt(value);
                }
            }
        }
    }

    private void disconnect() {
        if (socket!=null) {
            try {
                socket.close();
            }
            catch (IOException ex) {
            }
            socket=null;
        }
    }

    private String readLine()
            throws IOException {
        line.setLength(0);
        try {
            while (true) {
                // Carriage returns are dropped and a newline ends the line, so "HTTP/1.0 200
                // OK\r\n" comes back as "HTTP/1.0 200 OK". At end of stream, whatever was
                // collected so far is returned.
                char ch=readChar();
                switch (ch) {
                case '\n':
                    return(line.toString());
                case '\r':
                    break;
                default:
                    line.append(ch);
                    break;
                }
            }
        }
        catch (EOFException e) {
        }
        return(line.toString());
    }

    private char readChar()
            throws EOFException,IOException {
        int ch;
        // read returns -1 at end of stream, which becomes an EOFException. Each byte from 0 to 255
        // maps to the char with the same code.
        if ((ch=input.read())>=0)
            return((char)ch);
        else
            throw new EOFException();
    }

}
