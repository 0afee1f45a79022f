/*
 * Builds a database from three hand-written pages in blocks of three and reads it back through the
 * applet's readers. It checks the description, the document and word counts, the lower-cased and
 * sorted word list, the per-document counts, and each document's title and URL. The pages test
 * title whitespace, upper case, entities, comments, scripts and a page without a title.
 */
package apps.search;

import static org.junit.Assert.assertEquals;

import applets.search.SearchDocumentReader;
import applets.search.SearchWordTableReader;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import word.Word;
import word.WordInDoc;

public class JHLSearchCreateTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsDatabaseFromHtmlAndReadsItBack() throws Exception {
        String db = TestDatabase.build(tmp.getRoot(), 3, new String[] {
            "a.html", "<HTML><HEAD><TITLE>\n  Alpha   Page </TITLE></HEAD>\n<BODY><P>Apple cherry, APPLE!"
                + "<!-- hidden --><SCRIPT>var hidden;</SCRIPT></P></BODY></HTML>",
            "b.html", "<title>Beta &amp; Co</title><h1>Banana</h1>apple",
            "c.html", "<h1>No title</h1> grape" });

        SearchWordTableReader words = new SearchWordTableReader(db);
        assertEquals("test pages", words.desc);
        assertEquals(2, words.totalDocs);          // c.html has no title and is left out
        // a.html counts 5 words (alpha, page, apple, cherry, apple): title words are counted, and
        // the comment and script text are not.
        assertEquals(5, words.wordsInDoc[0]);
        // "co" comes from "Beta &amp; Co" once the entity is decoded, and banana comes from the
        // h1. grape is missing because c.html was dropped.
        String[] all = {"alpha", "apple", "banana", "beta", "cherry", "co", "page"};
        assertEquals(all.length, words.totalWords);
        // three blocks of three words: each word is found in its own block
        for (int i = 0; i < all.length; i++) {
            // wordSearch returns the word's position in sorted order, which must equal its index
            // in all.
            int at = words.wordSearch(all[i]);
            assertEquals(i, at);
            assertEquals(all[i], words.getWord(at).word());
        }
        Vector apple = words.getWord(words.wordSearch("apple")).docArray();
        assertEquals(2, apple.size());
        WordInDoc inA = (WordInDoc) apple.elementAt(0), inB = (WordInDoc) apple.elementAt(1);
        // apple's two postings may come in either order, so the count is taken from whichever one
        // belongs to document 0.
        assertEquals(2, inA.docIndex == 0 ? inA.wordCount : inB.wordCount);

        SearchDocumentReader docs = new SearchDocumentReader(db, words.totalDocs, words.docBlockSize);
        // Titles come back with runs of whitespace collapsed and the ends trimmed, and &amp; is
        // decoded to &.
        assertEquals("Alpha Page", docs.docTitle(0));
        assertEquals("a.html", docs.docURL(0));
        assertEquals("Beta & Co", docs.docTitle(1));
        assertEquals("b.html", docs.docURL(1));
    }
}
