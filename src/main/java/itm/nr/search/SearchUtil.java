/*
 * Loads etc/Server.cfg and then opens the configured search index, creating the data directory
 * first if it is missing. Both fields are static, so each construction recomputes a failure flag
 * that every instance shares. isLoadFailed reports whether either step threw an IOException.
 */
package itm.nr.search;

import itm.nr.util.Priorities;
import itm.nr.util.SearchIndex;
import itm.nr.util.ServerConfig;

import java.io.File;
import java.io.IOException;

public class SearchUtil
{
  private static SearchIndex index;
  private static boolean loadFailed = false;

  public SearchUtil()
  {
    // The flag is reset first, so a failure from an earlier construction does not persist once
    // both steps succeed.
    loadFailed = false;
    try
    {
      ServerConfig.load("etc/Server.cfg");
    }
    catch (IOException localIOException1)
    {
      System.out.println("SearchUtil(): Cannot load server.cfg properly.");
      loadFailed = true;
    }

    try
    {
      // When the configuration failed, no index is opened and the field keeps any earlier value.
      // An index IOException sets loadFailed.
      if (loadFailed) return;

      File localFile = new File(ServerConfig.getDataDir());
      if (!localFile.exists()) {
        localFile.mkdirs();
      }
      // The index is opened only after the configuration loaded, because its directory, name and
      // detail come from ServerConfig.
      index = new SearchIndex(ServerConfig.getDataDir(), ServerConfig.getIndexName(), ServerConfig.getIndexDetail(), Priorities.INDEX);
    }
    catch (IOException localIOException2)
    {
      System.out.println("SearchUtil(): Cannot open search index properly.");
      loadFailed = true;
    }
  }

  public boolean isLoadFailed() {
    return loadFailed;
  }
}
