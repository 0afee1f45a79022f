package applets.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apps.search.TestDatabase;
import java.awt.Event;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JHLSearchAppletTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hostRunsAppletFromPageAndChosenRowShowsDocument() throws Exception {
        // A block size of 100 puts all the sample words in one block.
        TestDatabase.build(tmp.getRoot(), 100, TestDatabase.PAGES);
        File page = TestDatabase.appletPage(tmp.getRoot(), "applets.search.JHLSearch");
        Frame frame = TestDatabase.startApplet(page.getPath(), JHLSearch.class);
        JHLSearch applet = (JHLSearch) frame.getComponent(0);
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        try {
            applet.queryField.setText("apple");
            String label = applet.searchButton.getLabel();
            // The action returns before the search ends, so the loop below waits while the button
            // shows a different label, polling up to 100 times 50 ms.
            applet.action(new Event(applet.searchButton, Event.ACTION_EVENT, label), label);
            for (int i = 0; i < 100 && !applet.searchButton.getLabel().equals(label); i++)
                Thread.sleep(50);
            assertArrayEquals(new String[] {"Beta (2)", "Alpha (1)"}, applet.hitList.getItems());

            System.setOut(new PrintStream(shown, true));
            applet.hitList.select(0);
            // Choosing the first row must show b.html, because Beta ranks first with two apples.
            applet.action(new Event(applet.hitList, Event.ACTION_EVENT, "Beta (2)"), "Beta (2)");
        }
        finally {
            System.setOut(out);
            applet.stop();
            frame.dispose();
        }
        assertTrue(shown.toString(),
            shown.toString().contains("showDocument: " + new File(tmp.getRoot(), "b.html").toURI().toURL()));
    }

    @Test
    public void pageWithoutDatabaseStartsAndEndsQuietly() throws Exception {
        File page = new File(tmp.getRoot(), "page.html");
        Files.write(page.toPath(), ("<html><body><APPLET CODE=\"applets.search.JHLSearch\" WIDTH=600 HEIGHT=340>"
            + "</APPLET></body></html>\n").getBytes("ISO-8859-1"));
        Frame frame = TestDatabase.startApplet(page.getPath(), JHLSearch.class);
        JHLSearch applet = (JHLSearch) frame.getComponent(0);
        applet.stop();
        frame.dispose();
        // With no database parameter the applet never creates hitList, and stop still runs without
        // throwing.
        assertNull(applet.hitList);
    }
}
