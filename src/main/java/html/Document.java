package html;

import java.util.Vector;

/**
 * This class represents an HTML document: its text and
 * the tags contained in it.
 *
 */
public class Document {
    public Document() {
      tags = new Vector();
	}

    /**
     * The document text.
     */
    protected byte[] text = null;

    /**
     * The tags contained in <code>text</code> in
     * order of appearance.
     */
    protected Vector tags;

    /**
     * The cached title.
     */
    protected String title = null;

    /*
     * Whether we are immediately in a preformatted element (tag id 48).
     */
    private boolean preFormatted = false;

    /**
     * Add a tag ref to the tag list at the given position.
     * Inside a preformatted element, breaking tags other than ids 11 and 30
     * are dropped and null is returned.
     */
    protected final TagRef addTagRef(TagRef tag, int pos) {
        if (tag != null) {
			Tag t = tag.tag;
			short id = t.id;
			// Inside a preformatted element, only an end tag with id 48 leaves that state. Dropped
			// tags are not recorded.
			if (preFormatted) {
				if (id == Tag.PRE && tag.isEnd) {
					preFormatted = false;
				} else {
					if (t.breaks && id != Tag.BR && id != Tag.HR)
						return null;
				}
			} else {
				if (id == Tag.PRE) {
					preFormatted = true;
				}
			}

            // Tags are kept in call order, so callers must add them in text order.
            tag.pos = pos;
            tags.addElement(tag);
        } //if

        return tag;

    }

    /** Add a start tag. */
    public TagRef startTag(Tag tag,int pos) {
      return addTagRef(new TagRef(tag, pos, false), pos);
    }
      // Add end tag.
    public TagRef endTag(Tag tag, int pos) {
		return addTagRef(new TagRef(tag, pos, true), pos);
	}
    public Vector getTags() {
      return tags;
    }
    public byte[] getText() {return text;}
    void setText(byte[] text) {
      // Only the first text is kept; later calls are ignored.
      if (this.text == null) this.text = text;
    }
	/**
	 * Get the document title.
	 */
	public String getTitle() {
		if (title != null)
			return title;
		else if (tags == null)
			return "";

		Tag TAG_TITLE = Tag.lookup("title");
		int i = tags.size();
		int ndx = 0;
		int ndxStart = -1;
        // The empty title is cached first, so a document without a complete title element returns
        // "" and is not scanned again.
        title = "";
		// A later start tag replaces an earlier one. The first end tag stops the scan.
		while (--i >= 0) {
			TagRef tagRef = (TagRef)tags.elementAt(ndx++);
			if (tagRef.tag == TAG_TITLE) {
				if (tagRef.isEnd) {
					if (ndxStart != -1)
						title = new String(text, 0, ndxStart, tagRef.pos - ndxStart);
					break;
				} else {
					ndxStart = tagRef.pos;
				}
			}
		}

		return title;
	}
}
