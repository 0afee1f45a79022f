/*
 * Renders the wrapped URL with a name and a slot placed as path segments ahead of its file part.
 */
package itm.nr.hummingbird.dp;

import java.net.URL;

public class IndexedEncodedUrl extends EncodedQueryUrl
{
    private int slot;
    private String name;

    public IndexedEncodedUrl(URL url, int slot, String name)
    {
    	super(url);
        // A slot below 1 is stored as 1, so toString never writes @0 or a negative slot.
        this.slot = slot>0 ? slot : 1;
        this.name = name;
    }

	public boolean equals(Object o)
    {
    	IndexedEncodedUrl su = (IndexedEncodedUrl)o;
    	if(super.equals(o)
		  && slot == su.slot 
		  && name.equals(su.name))
    		return true;
    	else
    		return false;
    }
    
    public String toString()
    {
        return $87.getProtocol() + ":" +
                        '/' + '/' + $87.getHost() + $65() + '/' + name + '/' + "@" + slot + $87.getFile();
    }

}
