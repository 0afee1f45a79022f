/*
 * Adds a cgi value to a PagedEncodedUrl and appends it, quoted, after the parent's page URL in
 * toString.
 */
package itm.nr.hummingbird.dp;

import java.net.URL;

public class CgiPagedEncodedUrl extends PagedEncodedUrl
{
	private String cgi;
	    
    public CgiPagedEncodedUrl(URL url, int page, String query, int port, String cgi)
    {
    	super(url, page, query, port);
    	this.cgi = cgi;
    }

	public boolean equals(Object o)
    {
    	if(!(o instanceof CgiPagedEncodedUrl))
    		return false;
    	CgiPagedEncodedUrl cu = (CgiPagedEncodedUrl)o;
    	if(super.equals(o)
		  && cgi.equals(cu.cgi))
    		return true;
    	else
    		return false;
    }
    
    public String toString()
    {
        // super.buildUrl is named explicitly because this class overrides buildUrl to return only
        // the cgi part; cgi "x" appends &cgi=%22x%22.
        return super.buildUrl()+buildUrl();
    }
    
	public String podParam()
	{
	    return "&pod=%22cgi%22";
	}

    public String buildUrl()
    {
        // quoteValue drops double quotes and wraps the value in %22, but unlike encodeQuery it
        // neither trims nor turns '&' into '+'.
        return "&cgi="+quoteValue(cgi);
    }

}
