package itm.nr.catalog;

import static itm.nr.serve.JobsInRoot.write;

import itm.nr.serve.JobsInRoot;

import java.io.File;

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
    write(dir + "/etc/Ext.lst", "html=HTML\n");
    File html = new File(dir, "HTML");
    html.mkdir();
    new File(html, "sub").mkdir();
    write(html + "/.hidden", "");
    String[] templates = { "simple.html", "expanded.html", "graph.html", "custom.html" };
    for (int i = 0; i < templates.length; i++) write(html + "/" + templates[i], "<html></html>\n");

    JobsInRoot.run(CatalogJobs.class, dir);
  }
}
