package itm.nr.search;

import itm.nr.url.Url;
import itm.nr.util.Description;

import java.io.PrintStream;
import java.net.MalformedURLException;

/**
 * A SearchHit contains a bit of information about a matching url
 *
 */
public class SearchHit
{
    private Url url;
    private int rank;
    private int size;
    private Description description;

    public SearchHit(int rank, Url url, int size,
		     itm.nr.util.Description desc)
    {
	this.rank = rank;
	this.url = url;
	this.size = size;
	this.description = desc;
    }

    public String fullUrl()
    {
	String dbUrl = url.toString();
        String protocol = url.protocol();
        // check if the dbUrl has the protocol:// part
        String path = protocol + "://";
        if (dbUrl.startsWith(path)) {
            return(dbUrl);
        } else {
            // yes it is missing; get rid of the first
            // part which is for a protocol
            int pos = protocol.length() + 1; // for the :
            int len = dbUrl.length();
            String urlWithoutProtocol = dbUrl.substring(pos,len);
            return (protocol + "://" + urlWithoutProtocol);
        }
    }

    public void setUrl(Url url)
    {
	this.url = url;
    }

    public void setUrl(String urlStr)
	throws MalformedURLException
    {
	this.url = new Url(urlStr);
    }

    /**
     * Add one line of text to the description.
     *
     * @param text some text
     */
    public void addText(String text)
    {
        description.add(text);
    }

    public void removeText(String text)
    {
        description.remove(text);
    }

    public void print(PrintStream out, boolean htmlFlag)
    {
	out.println("URL "+getRank()+"  "+getUrl()+"  "+getSize());
        description.printAll(out, htmlFlag);
    }

    /**
     * Print only the description and not the URL.
     *
     * @param out some output stream
     * @param htmlFlag whether output should be treated as HTML
     */
    public void printDescription(PrintStream out, boolean htmlFlag)
    {
        if (description.count() > 0)
	  description.print(out, htmlFlag);
    }

    public void dump(PrintStream out)
    {
	out.println(getUrl());
        out.println(getRank());
        out.println("SIZE:"+getSize());
	// A blank title prints as "Untitled" and blank contents as "...", so every field line is
	// always present.
	if (getTitle().trim().length() == 0)
	    out.println("TITLE:Untitled");
	else
	    out.println("TITLE:" +getTitle());

	if (getContents().trim().length() == 0)
	    out.println("CONTENTS:...");
	else
	    out.println("CONTENTS:"+getContents());
    }

    public int getRank()
    {
	return rank;
    }

    public Url getUrl()
    {
	return url;
    }

    public int getSize()
    {
	return size;
    }

    public String getContents()
    {
        return description.contents().toString();
    }

    public String getTitle()
    {
        return description.title().toString();
    }

    /**
     * If the url starts with oldPiece, that leading piece is
     * replaced by newPiece.
     * The leading piece has to exactly match.
     * @param oldPiece is popped off the current url.
     * @param newPiece is placed in front of the current url
     */
    public void rebase(String oldPiece,String newPiece)
	throws MalformedURLException
    {
	String urlStr = fullUrl();
	// An empty oldPiece leaves the url unchanged.
	if (oldPiece.length()==0)
	    return;
	if (!urlStr.startsWith(oldPiece))
	    return;

	urlStr = newPiece+urlStr.substring(oldPiece.length());
	this.url = new Url(urlStr);
    }
}
