package itm.nr.catalog;

import itm.nr.serve.JobsInRoot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The catalog classes read database/, HTML/ and etc/ relative to the working directory, as the
 * server does from its install root. This test makes a temporary install root and runs
 * CatalogJobs in a JVM started there.
 */
public class CatalogTest {

  @Rule public TemporaryFolder root = new TemporaryFolder();

  @Test public void catalogJobsRunInATemporaryInstallRoot() throws Exception {
    File dir = root.getRoot();
    new File(dir, "etc").mkdir();
    write(new File(dir, "etc/Ext.lst"), "html=HTML\n");
    File html = new File(dir, "HTML");
    html.mkdir();
    new File(html, "sub").mkdir();
    write(new File(html, ".hidden"), "");
    String[] templates = { "simple.html", "expanded.html", "graph.html", "custom.html" };
    for (int i = 0; i < templates.length; i++) write(new File(html, templates[i]), "<html></html>\n");

    JobsInRoot.run(CatalogJobs.class, dir);
  }

  private static void write(File f, String text) throws IOException {
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes());
    out.close();
  }
}
