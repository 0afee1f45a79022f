package html;

import java.util.Hashtable;

//
// Objects of this class are used when the start of the HTML tag is
// parsed and it's end tag cannot be known. Remember that HTML tags
// don't necessarily nest. 

public class TagRef {

    public Tag tag;

    public int pos;
    public boolean isEnd;

    // The attributes list is only allocated if attributes are added
    Hashtable attributes;

    public TagRef(Tag tag, int pos, boolean isEnd)
    {
	this.tag = tag;
	this.pos = pos;
	this.isEnd = isEnd;
    }

    /**
     * Names are lowercased when stored and when fetched, so "HREF" and "href" are the same
     * attribute and a later add overwrites an earlier one.
     */
    public void addAttribute(String name, String value)
    {
	if(attributes == null)
	    attributes = new Hashtable(1);
	attributes.put(name.toLowerCase(), value);
    }

    public String getAttribute(String name)
    {
	// Until an attribute is added, every name is absent.
	if(attributes == null)
	    return null;
	return (String) attributes.get(name.toLowerCase());
    }
}
