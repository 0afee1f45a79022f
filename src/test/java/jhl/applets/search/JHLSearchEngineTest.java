/*
 * Starts each search applet in a Frame through the TestDatabase helpers and drives it through its
 * fields and doSearch. With a built database, the engine status is 1 and a query fills the hit
 * list. Without a database, the status is -1 and the search button stays disabled.
 */
package jhl.applets.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import apps.search.TestDatabase;
import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JHLSearchEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appletSearchesThroughItsEngine() throws Exception {
        TestDatabase.build(tmp.getRoot(), 100, TestDatabase.PAGES);
        File page = TestDatabase.appletPage(tmp.getRoot(), "jhl.applets.search.JHLSearch");
        Frame frame = TestDatabase.startApplet(page.getPath(), JHLSearch.class);
        JHLSearch applet = (JHLSearch) frame.getComponent(0);
        try {
            assertEquals(1, applet.engine.getStatus());
            applet.queryField.setText("apple - grape");
            applet.doSearch(applet.queryField, applet.hitList, applet.searchButton);
            // Each hit is listed as a title with its count in brackets, with Beta's 3 ahead of the
            // two hits with 1.
            assertArrayEquals(new String[] {"Beta (3)", "Alpha (1)", "Gamma (1)"}, applet.hitList.getItems());
            // Row 2 of the list resolves to the file URL of c.html in the database folder.
            assertEquals(new File(tmp.getRoot(), "c.html").toURI().toURL(), applet.engine.getResultUrl(2));
            try {
                // A row below 0 is expected to raise MalformedURLException.
                applet.engine.getResultUrl(-1);
                fail("row -1 holds no document");
            }
            catch (MalformedURLException e) {
            }

            applet.queryField.setText("kiwi");
            applet.doSearch(applet.queryField, applet.hitList, applet.searchButton);
            // A query with no hits shows a single message row and disables the list so that
            // nothing can be picked.
            assertArrayEquals(new String[] {"No matching documents found"}, applet.hitList.getItems());
            assertFalse(applet.hitList.isEnabled());
        }
        finally {
            frame.dispose();
        }
    }

    @Test
    public void missingDatabaseLeavesSearchDisabled() throws Exception {
        // No database is built in the folder for this page.
        File page = TestDatabase.appletPage(tmp.getRoot(), "jhl.applets.search.JHLCDSearch");
        Frame frame = TestDatabase.startApplet(page.getPath(), JHLCDSearch.class);
        JHLCDSearch applet = (JHLCDSearch) frame.getComponent(0);
        frame.dispose();
        // The checks read only the state that startup left, so the frame can be closed first.
        assertEquals(-1, applet.engine.getStatus());
        assertFalse(applet.searchButton.isEnabled());
    }
}
