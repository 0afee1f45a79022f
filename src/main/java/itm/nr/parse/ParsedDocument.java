/*
 * Holds one parsed document: URL, size, page and type fields, a ResultDocument for its content,
 * and a list of Segment copies walked by a cursor. The text setters forward to the ResultDocument.
 * dump prints the fields and all items, then restores the cursor, so a walk in progress is not
 * disturbed. clear resets everything except the content.
 */
package itm.nr.parse;

import itm.nr.util.ResultDocument;
import itm.nr.util.Segment;

import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

public class ParsedDocument implements SourceConstants
{
    public URL url;
    public int size;
    public int page;
    public short type;

    protected ResultDocument content;
    protected Vector items = new Vector();
    protected int itemIndex = 0;

    public ParsedDocument()
    {
        size = 0;
        // A new document starts with an unknown type and page -1, the same values clear restores.
        type = TYPE_UNKNOWN;
        content = new ResultDocument();
        page = -1;
    }

    public void addItem(Segment item)
    {
        if (item == null) return;
        // A clone is stored because callers such as TextParser.readInto reuse one Segment for every
        // item.
        Segment clone = (Segment)item.clone();
        items.addElement(clone);
    }

    public Segment nextItem()
    {
        // Past the last item elementAt throws ArrayIndexOutOfBoundsException, so check atEnd
        // before calling.
        Segment item = (Segment) items.elementAt(itemIndex);
        itemIndex++;
        return item;
    }

    /**
     * Content is kept. The fields, items and the cursor are reset.
     */
    public void clear()
    {
        url = null;
        size = 0;
        type = TYPE_UNKNOWN;
        page = -1;
        items.removeAllElements();
        itemIndex = 0;
    }

    public int itemCount()
    {
        return items.size();
    }

    public void rewind()
    {
        itemIndex = 0;
    }

    public boolean atEnd()
    {
        if (itemIndex != itemCount()) return false;
        return true;
    }


    public void setTitle(String str)
    {
       content.setSummary(str);
    }

    public void appendText(String str)
    {
       content.appendContent(str);
    }

    public ResultDocument getContent()
    {
       return content;
    }

    /**
     * index selects a user field of the content, not a position in its text.
     */
    public void insertText(int index, String str)
    {
       content.setUserField(index, str);
    }

    public void dump (PrintStream os)
    { int startpos = itemIndex;

      os.println("URL: " + url);
      os.println("documentType: " + type);
      os.println("documentSize: " + size);
      os.println("title: " + content.getTitle().toString());
      os.println("contents: " + content.getContent().toString());
      os.println("page: " + page);
      rewind();
      while (!atEnd())
            {
               Segment item = nextItem();
               item.printInfo(os);
            }
      itemIndex = startpos;
   }

}
