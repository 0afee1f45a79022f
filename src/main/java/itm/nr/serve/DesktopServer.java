/*
 * Starts the desktop edition of the server in one long constructor. It first settles a
 * configuration path, either from a "+prop=" argument or, by operating system, from an install
 * dialog (Windows and Unix-like) or a fixed folder under the user's home (Mac), then loads and
 * commits that configuration. It then starts the servlet server and three HttpDaemon file servers
 * on ports and directories read from Config, rejects equal admin and search ports, loads scheduled
 * tasks, starts the Scheduler and opens the search service. Config is the shared state here, so
 * the load-and-commit must come before every step that reads ports or directories from it.
 */
package itm.nr.serve;

import itm.nr.admin.ScheduleFile;
import itm.nr.admin.Scheduler;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.httpd.HttpDaemon;
import itm.nr.httpd.HttpServer;
import itm.nr.search.SearchService;
import itm.nr.util.Config;
import itm.nr.util.Priorities;
import itm.nr.util.ServerHelper;
import itm.nr.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Runs NetResults locally.
 */

public class DesktopServer extends NRServer {
/**
 * Set once any "+prop=" argument is seen; when set, all dialog and operating-system path logic is
 * skipped.
 */
boolean propGiven = false;
/**
 * Passed to Config.load and echoed in each "is corrupted" message, so it should always hold the
 * path that was actually tried.
 */
String configPath = "";
/**
 * Tested only by prefix: "Win" and "Mac" get their own branches, and every other value is handled
 * as Unix-like.
 */
String osName = System.getProperty("os.name");
String[] args;

public DesktopServer() {
    args = NRServer.get_args();
    NRServer.check_args();


     
   // The last "+prop=" argument wins; substring(6) drops the six-character prefix, so
   // "+prop=/opt/nr/Server.cfg" yields "/opt/nr/Server.cfg".
   for( int i = 0; i < args.length; i++ ) {
     if( args[i].startsWith("+prop=")) {
        configPath = args[i].substring(6);
        propGiven = true;
     }
   }

    if( !propGiven ) {
       if( osName.startsWith("Win") ) {

            System.out.println("Detecting OS_VER ... "+osName);

            DirectoryFrame dirFrame = new DirectoryFrame("Windows Server","c:\\temp");
            dirFrame.resize(450,150);
        
            if( !dirFrame.hasConfig() ) {
                dirFrame.show();
                configPath = dirFrame.installPath;
                // Polls every 100 ms, blocking the constructor until the dialog sets done; an
                // interrupt is printed and polling continues.
                while( !dirFrame.done )
                    try { Thread.sleep(100); }
                      catch (InterruptedException e) { e.printStackTrace(); }
            }
       }
       if( osName.startsWith("Mac") ) {  

                System.out.println("Detecting OS_VER ... "+osName);
                String macdirStr = "";
                String macUserHome = ((String)System.getProperties().get("user.home"));
                System.out.println("UserHome ... "+macUserHome);
                // Guarantees exactly one slash before NRPrefs/, so "/Users/a" and "/Users/a/" both
                // become "/Users/a/NRPrefs/".
                if (macUserHome.endsWith("/")) macUserHome+="NRPrefs/";
                else macUserHome+="/NRPrefs/";
                
                configPath=macUserHome+"Server.cfg";
                try {
                Config.load(configPath);
                // Backslashes become slashes for the directory, then ':' becomes '|' only for the
                // file: URLs; any failure here is printed and the same file is loaded again below.
                String to_homedir = macUserHome.replace('\\','/');
                Config.setTempHtmlDir(to_homedir);
                to_homedir = to_homedir.replace(':','|');
                Config.setTempHtmlUrl("file:"+to_homedir);
                Config.setNoResultUrl("file:"+to_homedir+"noResults.html");
                Config.commit();
                } 

                catch (Exception e) { e.printStackTrace(); }
       }

       if( (!osName.startsWith("Win")) && (!osName.startsWith("Mac")) ) {  

            System.out.println("Detecting OS_VER ... "+osName);

            ServerDirectoryFrame directoryFrame = new ServerDirectoryFrame("Unix Server","/tmp");
            directoryFrame.resize(450,150);

            if( !directoryFrame.isInstalled() ) {
                // Copied before the dialog runs; on Unix-like systems the load step below
                // overwrites it with ServerDirectoryFrame.baseDir anyway.
                configPath = directoryFrame.configFile;
                directoryFrame.show();
                while( !directoryFrame.done )
                    try { Thread.sleep(100); }
                      catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
    }

   try {
      // Windows and Unix-like systems take the path from the static field their dialog left
      // behind; on Mac configPath keeps the NRPrefs Server.cfg path.
      if( osName.startsWith("Win") )
    if( !propGiven ) configPath = DirectoryFrame.targetDir;

      if( (!osName.startsWith("Win")) && (!osName.startsWith("Mac")) )
    if( !propGiven ) configPath = ServerDirectoryFrame.baseDir;

      Config.load( configPath );
    } catch( IOException e ) {
      // A load failure is fatal: message, log entry, then exit with status 1.
      System.out.println( configPath+" is corrupted .. delete it and reinstall." );
      Log.log( logSource(), e, configPath );
      Log.toScreen( e.toString() );
      System.exit( 1 );
    }

  try {
    // A failed commit or restart is logged and shown but not fatal; startup continues with
    // whatever Config now holds.
    Config.commit( );
    ServerHelper.restartServer( );
  } catch( IOException e ) {
    Log.log( logSource(), e + "while reload server properties", 2 );
      System.out.println( configPath+" is corrupted .. delete it and reinstall." );
      Log.toScreen( e.toString() );
  }

  Log.toScreen( "NetResults-CD V.2.3  Copyright 1998 Larkspur Software Ltd." );
  displayEdition();

  Log.log( logSource(), "", 0 );
  Log.log( logSource(), "", 0 );
  Log.log( logSource(), "***************************************", 0 );
  Log.log( logSource(), "Starting up", 0 );

  // Any failure building the servlet server is only printed; the 10 ms pause spaces out the server
  // starts.
  try {
    HttpServer servletServer = new HttpServer();
    Thread.sleep( 10 );
  } catch ( Exception e ) {
    e.printStackTrace();
  }

  try {
    
    // The results file server serves the temp HTML directory that the setup above wrote into
    // Config; an IOException or an interrupted sleep ends the process with status 1.
    HttpDaemon fileServer = new HttpDaemon( Priorities.PRIORITY_12,
                                     Config.getSearchResultsPortHttp(),
                                     Config.getTempHtmlDir(), this );
    Thread.sleep( 10 );
  } catch( IOException e ) {
    Log.log( logSource(), e, "unable to get TempHTMLDirectory" );
    Log.toScreen( e + " unable to get TempHTMLDirectory" );
    System.out.println( configPath+" is corrupted .. delete it and reinstall." );
    System.exit( 1 );
  } catch( InterruptedException e ) {
    Log.log( logSource(), e, "unable to sleep" );
    Log.toScreen( e + " unable to sleep" );
    System.exit( 1 );
  }

  // These two daemons are built outside any try, so they start even when a later check exits:
  // documents from the CD path, applet pages from the doc root.
  HttpDaemon resultServer = new HttpDaemon( Priorities.PRIORITY_12, Config.getDocumentsPortHttp(), Config.getCdPath(),
                                     this );
  HttpDaemon titleServer = new HttpDaemon( Priorities.PRIORITY_12, Config.getSearchAppletPortHttp(), Config.getDocRoot(),
                                     this );

  int adminPort = Config.getAdminPort();
  int searchPort = Config.getSearchPort();

  // Windows waits five seconds and then opens the StopFrame window; Unix-like systems only wait;
  // Mac does neither.
  if (osName.startsWith("Win")) {
        try {
                java.lang.Thread.sleep(5000);
        } catch( InterruptedException e ) {}
        StopFrame frame = new StopFrame("NRServer");
  }

  if( (!osName.startsWith("Win")) && (!osName.startsWith("Mac")) ) {
        try {
                java.lang.Thread.sleep(5000);
        } catch( InterruptedException e ) {}
  }

  // This check runs after the three HttpDaemon objects are built, so they already exist when a clash
  // exits with status 1.
  if( adminPort == searchPort ) {
    // Each of the three messages goes both to the screen and to the log at level 1 before the
    // exit.
    String msg = "Admin port: " + adminPort;
    Log.toScreen( msg );
    Log.log( logSource(), msg, 1 );

    msg = "Search port: " + searchPort;
    Log.toScreen( msg );
    Log.log( logSource(), msg, 1 );

    msg = "Admin port cannot be the same as search port";
    Log.toScreen( msg );
    Log.log( logSource(), msg, 1 );

    System.exit( 1 );
  }

  try {
    // Relative path, resolved against the working directory. A list that fails to load is logged.
    ScheduleFile.load( "etc" + '/' + "Schedule.lst" );
  } catch( IOException e ) {
    // Didn't load the list of scheduled tasks; log it and carry on
    Log.log( logSource(), e, "Unable to load scheduled tasks" );
  }

  // The Scheduler is given the local host name and the admin port; if the host name can't be
  // resolved, startup continues without it.
  try {
    new Scheduler( InetAddress.getLocalHost().getHostName(),
                              adminPort, Priorities.PRIORITY_3 );
  } catch( UnknownHostException e ) {
    // Unable to contact the local machine !?
    Log.log( logSource(), e, "Scheduler will not work" );
  }

  ServerHelper.startServer();

  DatabaseCatalog.fixDatabases();

  // Start the Administration Processor
  startAdministration(adminPort);

  // Start the Search Processor
  try {
    // SocketException must be caught before IOException because it is a subclass; it gets the "may
    // be in use" text, and both cases exit with status 1.
    SearchService searchService =
      new SearchService( searchPort );
    Log.toScreen( "Search Service using port: " + searchPort );
  } catch( SocketException e ) {
    Log.toScreen( "Unable to create search service - port " +
                      searchPort + " may be in use" );
    Log.log( logSource(), e, "Unable to create search service" );
    System.exit( 1 );
  } catch( IOException e ) {
    Log.toScreen( "Unable to create search service" );
    Log.log( logSource(), e, "Unable to create search service" );
    System.exit( 1 );
  }
}

public void displayEdition(){
  Log.toScreen( "Desktop edition" );
}

/**
 * The desktop edition starts no admin service, so adminPort is used only for the clash check and
 * for Scheduler.
 */
public void startAdministration(int adminPort){
  // none here for the moment!!! 
}

/**
 * Static tag passed as the source of every log entry written by this class.
 */
static public String logSource(){
  return "DesktopServer";
}

} // End class DesktopServer
