package jhl.applets.search;

import applets.search.SearchDocumentReader;
import applets.search.SearchEngine;
import applets.search.SearchWordTableReader;

import java.applet.Applet;
import java.awt.Button;
import java.awt.List;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The search engine behind the applet: it opens the database written by
 * apps.search.JHLSearchCreate, named by the applet's "database" parameter
 * relative to its document base, and runs each query through
 * applets.search.SearchEngine. The database holds no section data, so the
 * sections only decide, in the applet, whether a search runs at all.
 */
class JHLSearchEngine {
   Applet applet;
   SearchEngine engine;
   // status: <0 failed, 0 loading, >0 ready; the database loads in the constructor
   int status = 0;
   // the query runs into a list and button of its own, read back as the result rows
   List hits = new List(10, false);
   Button button = new Button();

   JHLSearchEngine(Applet applet)
   {
      this.applet = applet;
      try {
         URL dbURL = new URL(applet.getDocumentBase(), applet.getParameter("database"));
         SearchWordTableReader wordReader = new SearchWordTableReader(dbURL);
         engine = new SearchEngine(wordReader, new SearchDocumentReader(dbURL,
            wordReader.totalDocs, wordReader.docBlockSize));
         status = 1;
      }
      catch (IOException e) {
         System.out.println(e.getMessage());
         status = -1;
      }
   }

   int
   getStatus()
   {
      return status;
   }

   /**
    * Returns the rows "title (score)" of the matching documents, best first,
    * or null when none match.
    */
   synchronized String[]
   search(String query, int sections)
   {
      engine.prepareWindowSearch(query, hits, button, "", "");
      engine.run();
      if (engine.docAddresses.isEmpty()) {
         return null;
      }
      return hits.getItems();
   }

   URL
   getResultUrl(int index) throws MalformedURLException
   {
      if (index < 0 || index >= engine.docAddresses.size()) {
         throw new MalformedURLException("no document in row " + index);
      }
      return new URL(applet.getDocumentBase(), (String)engine.docAddresses.elementAt(index));
   }
}
