/*
 * Base for the UrlWrapper-backed query URLs, supplying encodeQuery and quoteValue, which
 * PagedQueryUrl, AltPagedQueryUrl and CgiPagedQueryUrl call to quote search text and values.
 */
package itm.nr.hummingbird.dp;

import itm.nr.url.UrlWrapper;

import java.net.URL;

public class QueryUrl extends UrlWrapper
{
    public QueryUrl(URL url)
    {
    	super(url);
    }
    
    private static String stripQuotes(String iString)
    {
    	StringBuffer sb = new StringBuffer();
    	// Every double quote is dropped wherever it appears, so an input made only of quotes
    	// becomes empty.
    	for (int i=0; i<iString.length(); i++)
    	{
    		if (iString.charAt(i) == '"')
    			continue;
    		sb.append(iString.charAt(i));
    	}
    	
    	return sb.toString();
    }
    
    private static String ampToPlus(String iString)
    {
		return iString.replace('&', '+');
    }
    
    private static String wrapQuotes(String iString)
    {
    	return "%22"+iString+"%22";
    }
    
    protected static String encodeQuery(String iString)
    {
    	// Steps run in this order: trim, drop every double quote, wrap in %22, then turn each '&'
    	// into '+'. Spaces stay as they are, so " \"a\" & b " becomes %22a + b%22.
    	return ampToPlus(wrapQuotes(stripQuotes(iString.trim())));
    }
    
    protected static String quoteValue(String value)
    {
    	return wrapQuotes(stripQuotes(value));
    }
    
    public static void selfTest(String[] argv)
    {
    	// Prints each stage for this sample, ending with %22alpha + beta + theta + kumquat%22.
    	String str = "\"alpha\" & \"beta\" & \"theta\" & \"kumquat\"";
    	System.out.println(str);
    	String t = stripQuotes(str);
    	System.out.println(t);
    	t = wrapQuotes(t);
    	System.out.println(t);
    	t = ampToPlus(t);
    	System.out.println(t);
    }
}
