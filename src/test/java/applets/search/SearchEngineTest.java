/*
 * Queries the three sample pages directly through SearchEngine and checks the rows "title (score)"
 * it writes into an AWT List. The queries cover single words, AND (+), OR (|), NOT (!), all (*)
 * and prefixes, with word and document blocks of the same size and of different sizes. A
 * document's score adds up its matching word counts: Beta has beta, two apples and grape, so "*"
 * scores it 4.
 */
package applets.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.search.TestDatabase;
import java.awt.Button;
import java.awt.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    SearchEngine engine;
    List list = new List();

    @Before
    public void build() throws Exception {
        // blocks of two words: alpha apple | beta cherry | gamma grape
        String db = TestDatabase.build(tmp.getRoot(), 2, TestDatabase.PAGES);
        // The word table reader supplies the document count and block size that the document
        // reader needs.
        SearchWordTableReader words = new SearchWordTableReader(db);
        engine = new SearchEngine(words, new SearchDocumentReader(db, words.totalDocs, words.docBlockSize));
    }

    /**
     * The list is reused for every query. run fills it before returning, and "none" is the label
     * it shows when nothing matches.
     */
    String[] query(String q) {
        engine.prepareWindowSearch(q, list, new Button(), "Search", "none");
        engine.run();
        return list.getItems();
    }

    @Test
    public void queriesListDocumentsByScore() {
        assertArrayEquals(new String[] {"Beta (2)", "Alpha (1)"}, query("apple"));
        assertEquals("b.html", engine.docAddresses.elementAt(0));
        // Only a.html holds both words, and its score is apple 1 plus cherry 1.
        assertArrayEquals(new String[] {"Alpha (2)"}, query("apple + cherry"));
        // Upper-case APPLE still matches. Beta scores 3 from two apples and one grape.
        assertArrayEquals(new String[] {"Beta (3)", "Alpha (1)", "Gamma (1)"}, query("APPLE | grape"));
        // NOT keeps only Gamma, with the same score of 2 (gamma plus grape) that "*" gives it.
        assertArrayEquals(new String[] {"Gamma (2)"}, query("!apple"));
        assertArrayEquals(new String[] {"Beta (4)", "Alpha (3)", "Gamma (2)"}, query("*"));
    }

    @Test
    public void prefixQueriesAtTheEdgesOfTheWordTable() {
        // a* matches alpha and apple, the first words of the table: Alpha scores 1 + 1 and Beta
        // scores 2 apples.
        assertArrayEquals(new String[] {"Alpha (2)", "Beta (2)"}, query("a*"));
        assertArrayEquals(new String[] {"Alpha (1)"}, query("alp*"));
        // g* matches gamma and grape at the table's end: Gamma scores 2 and Beta scores 1.
        assertArrayEquals(new String[] {"Gamma (2)", "Beta (1)"}, query("g*"));
        // A prefix beyond the last word matches nothing, so the list ends with the "none" label
        // and no document addresses are left.
        String[] none = query("zz*");
        assertEquals("none", none[none.length - 1]);
        assertTrue(engine.docAddresses.isEmpty());
    }

    @Test
    public void windBlocksLargerThanWordBlocks() throws Exception {
        // words in blocks of two, their documents in blocks of four: alpha apple beta cherry | gamma grape
        String db = TestDatabase.build(tmp.newFolder(), 2, 4, TestDatabase.PAGES);
        // Word-in-document blocks of four hold two word blocks each, so a word's postings must be
        // found in a block laid out differently from its word block.
        SearchWordTableReader words = new SearchWordTableReader(db);
        engine = new SearchEngine(words, new SearchDocumentReader(db, words.totalDocs, words.docBlockSize));
        assertArrayEquals(new String[] {"Beta (2)", "Alpha (1)"}, query("apple"));
        assertArrayEquals(new String[] {"Alpha (1)"}, query("cherry"));
        assertArrayEquals(new String[] {"Beta (1)", "Gamma (1)"}, query("grape"));
    }
}
