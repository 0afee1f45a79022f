package itm.nr.parse;

import itm.nr.util.Content;
import itm.nr.util.Span;

import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

/**
 * Holds document fields plus a list of spans, read through a cursor that rewind resets.
 */
public class ParsedDocument implements Parseable
{
    public URL url;
    public int size;
    public int page;
    public short type;

    protected Content content;
    protected Vector items = new Vector();
    protected int itemIndex = 0;

    public ParsedDocument()
    {
        size = 0;
        type = 0;
        content = new Content();
        page = -1;
    }

    public void addItem(Span item)
    {
        if (item == null) return;
        // A clone is stored because callers such as TextParser.readInto reuse one Span for every
        // item.
        Span clone = (Span)item.clone();
        items.addElement(clone);
    }

    public Span nextItem()
    {
        // Past the last item, elementAt throws ArrayIndexOutOfBoundsException, so check atEnd
        // first.
        Span item = (Span) items.elementAt(itemIndex);
        itemIndex++;
        return item;
    }

    /**
     * Content and the cursor are kept. Only the fields and items are reset.
     */
    public void clear()
    {
        url = null;
        size = 0;
        type = 0;
        page = -1;
        items.removeAllElements();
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
       content.setTitle(str);
    }

    public void appendText(String str)
    {
       content.appendText(str);
    }

    public Content getContent()
    {
       return content;
    }

    public void insertText(int index, String str)
    {
       content.insertText(index, str);
    }

    /**
     * Walks all items, then restores the cursor position it started from.
     */
    public void dump (PrintStream os)
    { int startpos = itemIndex;

      os.println("URL: " + url);
      os.println("documentType: " + type);
      os.println("documentSize: " + size);
      os.println("title: " + content.getTitle().toString());
      os.println("contents: " + content.getText().toString());
      os.println("page: " + page);
      rewind();
      while (!atEnd())
            {
               Span item = nextItem();
               item.print(os);
            }
      itemIndex = startpos;
   }

}
