/*
 * Loads etc/Server.cfg into ServerSettings and then builds a static ServerConfig from its data
 * directory and index settings, creating the directory first when needed. Both fields are static,
 * so each construction resets the shared failure flag. A failure to build the config sets that
 * flag without printing anything.
 */
package itm.nr.search;

import itm.nr.util.ServerConfig;
import itm.nr.util.ServerSettings;
import itm.nr.util.ThreadLevels;

import java.io.File;
import java.io.IOException;

public class SearchUtil2
{
  private static ServerConfig config;
  private static boolean loadFailed = false;

  public SearchUtil2()
  {
    // The flag is cleared first so that a successful construction replaces an earlier failure.
    loadFailed = false;
    try
    {
      ServerSettings.load("etc/Server.cfg");
    }
    catch (IOException localIOException1)
    {
      System.out.println("SearchUtil(): Cannot load server.cfg properly.");
      loadFailed = true;
    }

    try
    {
      // An IOException from building the config sets loadFailed.
      if (loadFailed) return;

      File localFile = new File(ServerSettings.getDataDir());
      if (!localFile.exists()) {
        localFile.mkdirs();
      }
      config = new ServerConfig(ServerSettings.getDataDir(), ServerSettings.getIndexName(), ServerSettings.getIndexDetail(), ThreadLevels.INDEX);
    }
    catch (IOException localIOException2)
    {
      loadFailed = true;
    }
  }

  public boolean isLoadFailed() {
    return loadFailed;
  }
}
