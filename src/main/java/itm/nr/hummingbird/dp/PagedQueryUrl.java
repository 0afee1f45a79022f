/*
 * Wraps a URL as a paged search address whose port, page and encoded query are written out by
 * buildUrl, and serves as the parent of CgiPagedQueryUrl.
 */
package itm.nr.hummingbird.dp;

import java.net.URL;

public class PagedQueryUrl extends QueryUrl
{
	private int port;
    private int page;
    private String query;
    
    public PagedQueryUrl(URL url, int page, String query, int port)
    {
    	super(url);
        this.port = port;
        // A page below 1 is stored as 1, so 0 or -3 both produce page=1.
        this.page = page>0 ? page : 1;
        this.query = query;
    }

	public boolean equals(Object o)
    {
    	// Requiring the exact same class means a CgiPagedQueryUrl never equals a plain
    	// PagedQueryUrl, even when port, page and query match.
    	if(o == null || o.getClass() != getClass())
    		return false;
    	PagedQueryUrl qu = (PagedQueryUrl)o;
    	if(super.equals(o)
		  && port == qu.port 
		  && page == qu.page
		  && query.equals(qu.query))
    		return true;
    	else
    		return false;
    }
    
    public String toString()
    {
        return buildUrl();
    }

    public String buildUrl()
    {
        return 	url.getProtocol() + ":" + 
                        '/' + '/' + url.getHost() +
                        ":" + port + url.getFile() + 
                        "?page=" + page +
                        "&query=" + encodeQuery(query);
    }

	public String podParam()
	{
	    return "&pod=%22bs%22";
	}
}
