package itm.nr.util;

import java.io.PrintStream;

/** Class to hold results returned by Netrieve.  Specifically, Results
are returned as a structured document of the following form:
<ul>
<li>The content of the document.
<li>The title.
<li>Each user defined meta value entity, identified by number.
</ul>
*/

public class ResultDocument {

	protected StringBuffer summary = new StringBuffer();
	protected StringBuffer title = new StringBuffer();
	protected StringBuffer content = new StringBuffer();

	String userFields[];
	private int maxContentLength;
	
	public ResultDocument() {
		maxContentLength = Config.getContentLength();;
		// The number of user fields is fixed at construction from UDMVE_COUNT, and every field
		// starts as an empty string.
		userFields = new String[Config.getUdmveCount()];
		for(int i=0;i<Config.getUdmveCount();i++) {
			userFields[i]="";
		}
	}

	/** Reset this result to empty string values */
	public void clear() {
		summary.setLength(0);
		title.setLength(0);
		content.setLength(0);
		for(int i=0;i<Config.getUdmveCount();i++) {
			userFields[i]="";
		}
	}

	/** Append the specified character to the current summary of this result.
	@param c the character to append. */
	public void appendSummary(char c) {
		summary.append(c);
	}

	/** Set the summary of this result to the specified string value
	@param str the summary string */
	public void setSummary(String str) {
		// Replaces the buffer, so buffers returned earlier no longer follow this document.
		summary = new StringBuffer(str);
	}

	/** Append the specified character to the current title of this result.
	@param c the character to append. */
	public void appendTitle(char c) {
		title.append(c);
	}

	/** Set the title of this result to the specified string value
	@param str the title string */
	public void setTitle(String str) {
		title = new StringBuffer(str);
	}

	/** Append the specified character to the current content of this result.
	@param c the character to append. */
	public void appendContent(char c) {
		content.append(c);
	}

	/** Append the specified string to the current content of this result.
	@param str the string to append */
	public void appendContent(String str) {
		content.append(str);
	}

	/** Set the content of this result to the specified string value
	@param str the content string */
	public void setContent(String str) {
		content = new StringBuffer(str);
	}

	public void setUserField(int idx,String value) {
		// An index at or past the field count is ignored without error.
		if(idx<userFields.length) userFields[idx]=value;
	}
    public int getUserFieldCount()
    {
        return userFields.length;
    }

    /** Get a field from the userfields.  This pulls out one of the pre-determined
	fields in the users meta document.  Numbering is 0 based. */
	public String getUserField(int ix)
	{
        // Returns null past the end rather than throwing.
        if (ix < userFields.length)
            return userFields[ix];
        else
            return null;
	}

	/** Return a buffer which holds the summary of this document, or its
	title if the summary is empty. */
	public StringBuffer getTitle() {
		// Returns the live buffer, not a copy. The summary is used whenever it is non-empty.
		StringBuffer buf=summary;
		if(summary.length()==0)
			buf=title;
		return buf;
	}

	/** Return a string buffer which holds the contents of this document,
	truncated to the configured maximum content length. */
	public StringBuffer getContent() {
		// Truncation cuts the stored buffer itself, so later appends follow the cut text. With a
		// limit of 120, a 200-character content is shortened to 120 characters permanently.
		if(content.length()<maxContentLength)
			return content;
		content.setLength(maxContentLength);
		return content;
	}

	/** Return the length of the content of this document. */
	public int length() {
		return content.length();
	}

	/** Writes the string represented by the buffers in the Resultdocument to the
	PrintStream passed in the call.
	@param out the PrintStream to write the strings to
	@param includeUserFields a 'flag' to determine whether or not to include the
	user fields of the result document in the output. */
	public void writeTo(PrintStream out, boolean includeUserFields) {
		StringBuffer values = getContent();
		if (values.length() > 0) {
			out.println("CONTENT " + values.toString());
		}
		values = getTitle();
		if (values.length() > 0) {
			out.println("TITLE " + values.toString());
		}
		if (includeUserFields) {
			// Every user field is written in index order, empty ones included, while empty CONTENT
			// and TITLE lines are skipped.
			for(int i=0;i<userFields.length;i++) {
					out.println("USERFIELD " + userFields[i]);
			}
		}
	}

	/** Writes the non-empty user fields of this document out as HTML
	<dd> lines. */
	public void writeHtml(PrintStream out, boolean includeUserFields) {
		if (includeUserFields) {
			for(int i=0;i<userFields.length;i++) {
              // Unlike writeTo, this skips empty user fields.
              if(getUserField(i).length()>0) {
      					out.println("<dd><font size=-1>"
      						+ "USERFIELD: "
      						+ getUserField(i)
          		  + "</font></dd>");
              }
			}
		}
		int count = 0;
	}
}
