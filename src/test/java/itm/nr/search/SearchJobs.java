package itm.nr.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The search jobs as the search service calls them. Run by SearchTest in a JVM whose working
 * directory is a temporary install root.
 */
public class SearchJobs {

  private static final String FIND = "NRSP/1.0 FIND RAW LOCAL ";

  /** Job 5: a malformed request line is refused (syntax error); the verb FUZZY is accepted. */
  @Test public void malformedRequestLineIsRefused() {
    String[] bad = {
      "NRSP/1.0 FIND RAW LOCAL \"cat\"",                    // no QUERY
      "NRSP/2.0 FIND RAW LOCAL QUERY \"cat\"",              // protocol version
      "NRSP/1.0 SEEK RAW LOCAL QUERY \"cat\"",              // verb
      "NRSP/1.0 LIST SIMPLE LOCAL QUERY \"cat\"",           // LIST needs RAW
      "NRSP/1.0 FIND RAW GLOBAL QUERY \"cat\"",             // scope
      FIND + "MAX=x QUERY \"cat\"",                         // option value
      FIND + "FIRST=3 QUERY \"cat\"",                       // FIRST needs NOSORT
      FIND + "QUERY \"cat\"&\"dog\"",                       // operator needs spaces
      FIND + "QUERY cat",                                   // unquoted term
      FIND + "QUERY \"cat\" x \"dog\"",                     // text between terms
      FIND + "QUERY ~\"cat\"",                              // ~ needs a space
    };
    for (int i = 0; i < bad.length; i++)
      assertFalse(bad[i], new SearchRequest(bad[i]).isValid());

    SearchRequest r = new SearchRequest("NRSP/1.0 FUZZY SIMPLE LOCAL QUERY \"big cats\"");
    assertTrue(r.isValid());
    assertEquals("FUZZY", r.getCommand());
    r = new SearchRequest(FIND + "USERFIELDS NOSORT FIRST=2 MAX=5 QUERY ~ \"cat\" | \"dog\" & \"c*\"");
    assertTrue(r.isValid());
    assertTrue(r.isUserFields() && r.isNoSort());
    assertEquals(2, r.getFirstResult());
    assertEquals(5, r.getMaxResults());
    assertEquals("~ \"cat\" | \"dog\" & \"c*\"", r.getExpression());
    assertEquals("1 Syntax Error", SearchStatus.STATUS_SYNTAX_ERROR);
  }
}
