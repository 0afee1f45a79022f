/*
 * Collects a document's title, alternate title, body content and a fixed number of user fields.
 * They are filled character by character or as whole strings, and printed as plain or HTML lines.
 * The field count and the content cap come from $147 when the object is made. clear empties
 * everything without reallocating.
 */
package itm.nr.util;

import java.io.PrintStream;

public class DocumentInfo {

  protected StringBuffer title = new StringBuffer();
  protected StringBuffer altTitle = new StringBuffer();
  protected StringBuffer content = new StringBuffer();
  String[] userFields;
  private int maxContentLength = 
    $147.$394();

  public DocumentInfo() {
    userFields = new String[$147.$374()];
    for(int i=0; i<$147.$374(); i++) {
      userFields[i]="";
    }
  }

  public void clear() {
    title.setLength(0);
    altTitle.setLength(0);
    content.setLength(0);
    for(int i=0; i<$147.$374(); i++) {
      userFields[i]="";
    }
  }

  public void appendTitle(char c) {
    title.append(c);
  }

  public void setTitle(String s) {
    title = new StringBuffer(s);
  }

  public void appendAltTitle(char c) {
    altTitle.append(c);
  }

  public void appendContent(char c) {
    content.append(c);
  }

  public void appendContent(String c) {
    content.append(c);
  }

  public void setContent(String c) {
    content = new StringBuffer(c);
  }

  /**
   * An index at or past the field count is ignored.
   */
  public void setUserField(int index, String f) {
    if(index < userFields.length)
      userFields[index] = f;
  }

  public int getUserFieldCount() {
    return userFields.length;
  }

  public String getUserField(int index) {
    if(index < userFields.length)
      return userFields[index];
    else
      return null;
  }

  public StringBuffer getTitle() {
    // Falls back to altTitle when title is empty, and returns the live buffer rather than a copy.
    StringBuffer t = title;
    if (title.length() == 0)
      t = altTitle;
    return t;
  }

  public StringBuffer getContent() {
    // Truncates the stored content itself, so the cut is permanent. With a cap of 100, content of
    // 150 characters becomes 100, and later appends follow those 100.
    if (content.length() < maxContentLength)
      return content;
    else{
        content.setLength(maxContentLength);
        return content;
    }
  }

  public void printFields(PrintStream ps,
                           boolean withUserFields) {
    // getContent may truncate the stored content as a side effect.
    StringBuffer content = getContent();
    if (content.length() > 0)
      ps.println("CONTENT " + content.toString());

    StringBuffer title = getTitle();
    if (title.length() > 0)
      ps.println("TITLE " + title.toString());

    if(withUserFields) {
      for(int i=0; i < userFields.length; i++) {
        ps.println("USERFIELD " + userFields[i]);
      }
    }
  }

  public void printHtmlUserFields(PrintStream ps,
                                  boolean withUserFields) {
      if(withUserFields) {
      for(int i=0; i < userFields.length; i++) {
          // Empty user fields are skipped here, unlike in printFields.
          if (getUserField(i).length() > 0) {  
          ps.println("<dd><font size=-1>USERFIELD: "
                     + getUserField(i)
                     + "</font></dd>");
          }
        }
    }
  }

}
