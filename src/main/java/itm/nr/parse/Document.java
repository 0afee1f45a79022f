/*
 * Holds one document's URL, size, page and type fields, a DocContent for its title and text, and a
 * list of Element copies read back through a cursor. addItem appends copies in order, and rewind,
 * nextItem and atEnd walk them. dump prints the fields and every item, then puts the cursor back
 * where the caller left it; clear resets everything except the content.
 */
package itm.nr.parse;

import itm.nr.util.DocContent;
import itm.nr.util.Element;

import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

public class Document implements DocumentModel
{
    public URL url;
    public int size;
    public int page;
    public short type;

    protected DocContent content;
    /**
     * Elements in insertion order; itemIndex is the position of the next one nextItem returns.
     */
    protected Vector items = new Vector();
    protected int itemIndex = 0;

    public Document()
    {
        size = 0;
        type = 0;
        content = new DocContent();
        page = -1;
    }

    public void addItem(Element item)
    {
        if (item == null) return;
        // A copy is stored, so later changes to the caller's Element do not alter the stored item.
        Element clone = (Element)item.clone();
        items.addElement(clone);
    }

    public Element nextItem()
    {
        // There is no bounds check: past the last item Vector.elementAt throws
        // ArrayIndexOutOfBoundsException, so test atEnd first.
        Element item = (Element) items.elementAt(itemIndex);
        itemIndex++;
        return item;
    }

    /**
     * Content survives clear. The fields, items and itemIndex are reset.
     */
    public void clear()
    {
        url = null;
        size = 0;
        type = 0;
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
       content.setTitle(str);
    }

    public void appendText(String str)
    {
       content.appendText(str);
    }

    public DocContent getContent()
    {
       return content;
    }

    public void insertText(int index, String str)
    {
       content.insertText(index, str);
    }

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
               Element item = nextItem();
               item.print(os);
            }
      itemIndex = startpos;
   }

}
