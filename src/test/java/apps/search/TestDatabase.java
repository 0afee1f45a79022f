package apps.search;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes small HTML pages into a folder and builds a search database "db" from them with
 * JHLSearchCreate, as its command line does.
 */
public class TestDatabase {
    public static final String[] PAGES = {
        "a.html", "<html><head><title>Alpha</title></head><body>apple cherry</body></html>",
        "b.html", "<html><head><title>Beta</title></head><body>apple apple grape</body></html>",
        "c.html", "<html><head><title>Gamma</title></head><body>grape</body></html>" };

    /** pages holds pairs of file name and HTML; returns the database's base path. */
    public static String build(File dir, int blockSize, String[] pages) throws IOException {
        return build(dir, blockSize, blockSize, pages);
    }

    /** As build, with word-in-document blocks of their own size. */
    public static String build(File dir, int blockSize, int windBlockSize, String[] pages) throws IOException {
        StringBuffer list = new StringBuffer("trim=" + dir.getPath() + File.separator + "\nprefix=\n");
        for (int i = 0; i < pages.length; i += 2) {
            File page = new File(dir, pages[i]);
            Files.write(page.toPath(), pages[i + 1].getBytes("ISO-8859-1"));
            list.append("file=" + page.getPath() + "\n");
        }
        File listFile = new File(dir, "pages.lst");
        Files.write(listFile.toPath(), list.toString().getBytes("ISO-8859-1"));
        JHLSearchCreate create = new JHLSearchCreate();
        create.wordBlockSize = create.docBlockSize = blockSize;
        create.windBlockSize = windBlockSize;
        String out = new File(dir, "db").getPath();
        create.compile(new String[] {"-f", listFile.getPath(), "-o", out, "-d", "test pages"});
        return out;
    }

    /** Writes a page holding one applet with a "database" parameter of "db". */
    public static File appletPage(File dir, String code) throws IOException {
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), ("<html><head><title>Page</title></head><body>\n<APPLET CODE=\"" + code
            + "\" WIDTH=600 HEIGHT=340>\n<PARAM NAME=\"database\" VALUE=\"db\">\n</APPLET></body></html>\n")
            .getBytes("ISO-8859-1"));
        return page;
    }

    /** Starts the page's applets in the applet viewer stand-in; returns the Frame holding one of type. */
    public static Frame startApplet(String page, Class type) throws Exception {
        sun.applet.AppletViewer.main(new String[] {page});
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && f.getComponentCount() > 0 && type.isInstance(f.getComponent(0)))
                return f;
        throw new AssertionError("no " + type.getName() + " applet");
    }
}
